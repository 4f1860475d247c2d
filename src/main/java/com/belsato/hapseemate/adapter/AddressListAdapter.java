/*
 * Lists the user's delivery addresses, each row with its text, an edit action and a delete action
 * that call the subclass. Edit passes the address id, which the subclass can turn back into the
 * item with getAddressItem. Delete passes the item itself. setData and updateData replace the list
 * and redraw.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.device.AddressItem;

import java.util.List;

/**
 * The user's delivery addresses with edit and delete on each row; the row is found again by the
 * address id it hands on (onEditItem gets the id).
 */
public abstract class AddressListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because setData swaps in a new list.
     */
    private List<AddressItem> addresses;

    public AddressListAdapter(Context context, List<AddressItem> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * Despite the parameter name, getView passes the address id here, not a position.
     */
    protected abstract void onEditItem(int position);

    protected abstract void onDeleteItem(AddressItem item);

    /** The address with this id, null when there is none. */
    public AddressItem getAddressItem(int id) {
        for (AddressItem item : addresses) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setData(List<AddressItem> addresses) {
        this.addresses = addresses;
        // Tells the list view to redraw from the new list.
        notifyDataSetChanged();
    }

    public void updateData(List<AddressItem> addresses) {
        // Same as setData.
        setData(addresses);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The address id rather than the position, unlike AddressAdapter, so ids stay the same
        // when rows move.
        return addresses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AddressItem item = addresses.get(position);
        // Each call builds a new vertical row; convertView is not reused.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(item.getName() + "   " + item.getPhone() + "\n" + item.getFullAddress());
        row.addView(text);
        TextView edit = new TextView(context);
        edit.setText(R.string.edit_address);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id, which the subclass can resolve with getAddressItem.
                onEditItem(item.getId());
            }
        });
        row.addView(edit);
        TextView delete = new TextView(context);
        delete.setText(R.string.host_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item itself, so the subclass need not look it up.
                onDeleteItem(item);
            }
        });
        row.addView(delete);
        return row;
    }
}
