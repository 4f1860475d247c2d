/*
 * Each ProContentBean becomes one 40-pixel TextView whose background comes from the bean's two
 * flags. A tap hands the adapter, the cell and the current position to the listener. The adapter
 * changes no bean itself, so a colour changes only when the caller updates the bean and notifies.
 */
package com.belsato.hapseemate.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.old.ProContentBean;

import java.util.List;

/**
 * One day of the arming schedule: a cell per hour, coloured when the hour is armed.
 */
public class ProtectionContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(ProtectionContentAdapter adapter, TextView view, int position);
    }

    /**
     * The adapter reads the caller's own list object, so changes to it appear after the next
     * notify.
     */
    protected final List<ProContentBean> data;
    private OnItemClickListener listener;

    public ProtectionContentAdapter(List<ProContentBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        ProContentBean bean = data.get(position);
        // Selection wins over the armed state. A selected hour shows the select colour whether or
        // not it is set, an unselected set hour shows the pressed colour, and one with neither
        // shows the unpressed colour.
        int color = bean.isSelect() ? R.color.protection_content_select
                : bean.isSet() ? R.color.protection_content_press : R.color.protection_content_unpress;
        cell.setBackgroundColor(cell.getResources().getColor(color));
        // The listener is looked up at tap time, so one set after binding still receives taps.
        cell.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(this, cell, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
