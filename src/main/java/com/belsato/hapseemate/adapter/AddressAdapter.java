/*
 * Lists delivery addresses as one text row each and reports a tapped row through the abstract
 * onAddressSelected. A subclass supplies that method and decides what picking does. The list is
 * held as passed in and is never replaced, so new contents need a new adapter.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.device.AddressItem;

import java.util.List;

/**
 * The delivery addresses to pick from: name, phone and full address; a tap hands the picked one
 * (name and phone, address, id) to onAddressSelected.
 */
public abstract class AddressAdapter extends BaseAdapter {

    private final Context context;
    private final List<AddressItem> addresses;

    public AddressAdapter(Context context, List<AddressItem> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    protected abstract void onAddressSelected(String name, String pho, int id);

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
        // The row's position, not the address id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AddressItem item = addresses.get(position);
        // Each call builds a new TextView; convertView is not reused.
        TextView row = new TextView(context);
        row.setPadding(24, 16, 24, 16);
        // Name and phone are joined with three spaces. That joined text is what the callback gets
        // as its first argument.
        final String namePhone = item.getName() + "   " + item.getPhone();
        row.setText(namePhone + "\n" + item.getFullAddress());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full address goes into the second argument.
                onAddressSelected(namePhone, item.getFullAddress(), item.getId());
            }
        });
        return row;
    }
}
