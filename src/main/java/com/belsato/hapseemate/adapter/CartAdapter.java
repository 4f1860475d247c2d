/*
 * Renders each cart entry, cast to CartData.Item, as one horizontal row. The row holds a selection
 * box, the name and price, minus, the quantity, plus and delete. Every action goes to the
 * CartActionListener together with the raw list object, and the minus and plus actions also hand
 * over the quantity TextView. One click handler serves the three buttons, telling them apart by
 * the ids set on minus and plus.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.device.CartData;
import com.belsato.hapseemate.listener.CartActionListener;

import java.util.List;

/**
 * The cart's rows: a box to select the item, its name and price, "-" count "+", and delete; each
 * action goes to the screen's CartActionListener.
 */
public class CartAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Entries are typed Object; getView casts each one to CartData.Item.
     */
    private final List<Object> items;
    private CartActionListener listener;

    public CartAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setCartActionListener(CartActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object o = items.get(position);
        CartData.Item item = (CartData.Item) o;
        LinearLayout row = new LinearLayout(context);
        CheckBox select = new CheckBox(context);
        // Checked state is set before the listener exists, so restoring it does not call
        // setItemSelected.
        select.setChecked(item.isSelected());
        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the original list object o, not the cast item.
                listener.setItemSelected(o, isChecked);
            }
        });
        row.addView(select);
        row.addView(text(item.getName() + "  " + item.getPrice()));
        TextView minus = text("-");
        final TextView count = text(String.valueOf(item.getQuantity()));
        TextView plus = text("+");
        TextView delete = text(context.getString(R.string.host_delete));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete view keeps its default id, so any view that is neither minus nor plus
                // ends up in confirmDelete.
                if (v.getId() == R.id.old_cart_minus) listener.decreaseQuantity(o, count);
                else if (v.getId() == R.id.old_cart_plus) listener.increaseQuantity(o, count);
                else listener.confirmDelete(o);
            }
        };
        // The dispatch above depends on these ids; without them minus and plus would also fall
        // through to confirmDelete.
        minus.setId(R.id.old_cart_minus);
        plus.setId(R.id.old_cart_plus);
        minus.setOnClickListener(click);
        plus.setOnClickListener(click);
        delete.setOnClickListener(click);
        row.addView(minus);
        row.addView(count);
        row.addView(plus);
        row.addView(delete);
        return row;
    }

    /**
     * Gives every cell of the row the same 16/12 padding.
     */
    private TextView text(String s) {
        TextView t = new TextView(context);
        t.setPadding(16, 12, 16, 12);
        t.setText(s);
        return t;
    }
}
