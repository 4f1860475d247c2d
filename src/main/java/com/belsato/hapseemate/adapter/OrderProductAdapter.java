/*
 * Shows each OrderItem as one code-built TextView row, reusing a recycled TextView. The list is
 * held by reference and never refreshed here, so edits to it show only on the list's next redraw.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.device.OrderItem;

import java.util.List;

/**
 * The lines of an order being submitted: name, price and count.
 */
public class OrderProductAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderItem> items;

    public OrderProductAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index it without a check.
        return items == null ? 0 : items.size();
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
        OrderItem item = items.get(position);
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 16, 24, 16);
        // Fields are joined as the getters return them, with no total worked out: name "Cable",
        // price 9.5 and quantity 2 give "Cable  9.5 x 2".
        row.setText(item.getName() + "  " + item.getPrice() + " x " + item.getQuantity());
        return row;
    }
}
