/*
 * onCreateViewHolder builds a vertical LinearLayout row, and the Holder adds its three TextViews
 * (name, time, content) to it once. onBindViewHolder only fills in texts for the current
 * EmailActivity.EmailItem. Taps reach the optional OnItemClickListener with the clicked view and
 * the holder's position at click time.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.activity.EmailActivity;

import java.util.List;

/**
 * The mail list: sender, time and text of each mail; a tap goes to the listener.
 */
public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<EmailActivity.EmailItem> emails;
    private OnItemClickListener listener;

    public EmailAdapter(Context context, List<EmailActivity.EmailItem> emails) {
        this.context = context;
        this.emails = emails;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Full width and content height, so each mail spans the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 16, 24, 16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        EmailActivity.EmailItem item = emails.get(position);
        holder.name.setText(item.name);
        holder.time.setText(item.time);
        holder.content.setText(item.content);
        // Set on every bind, replacing whatever a recycled holder carried from its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read when the click happens, not at bind time, so it follows items that
                    // moved since binding; RecyclerView reports NO_POSITION (-1) while the holder
                    // is not in the adapter.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    /**
     * The child views are created once per holder, in the order name, time, content, and reused
     * across binds.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView content;

        Holder(LinearLayout row) {
            super(row);
            name = new TextView(row.getContext());
            time = new TextView(row.getContext());
            content = new TextView(row.getContext());
            row.addView(name);
            row.addView(time);
            row.addView(content);
        }
    }
}
