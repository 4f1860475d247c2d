/*
 * Turns a list of DeviceType entries, with header entries and device entries interleaved, into
 * RecyclerView rows. The number from getItemViewType drives every decision: which layout is
 * inflated, which text view is filled, and how many grid columns a row takes.
 * GridSectionAverageGapItemDecoration reads the same number to pad headers differently. One
 * optional listener receives taps.
 */
package com.belsato.hapseemate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.db.DeviceType;

import java.util.List;

/**
 * The device-type catalogue of AddDeviceAC: a section header row (group name) spans the whole grid
 * line, a device row shows the type's name; a tap reports the row's position.
 */
public class AddDeviceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(AddDeviceTypeAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private final int sectionHeadResId;
    private List<DeviceType> data;
    private OnItemClickListener listener;

    public AddDeviceTypeAdapter(int layoutResId, int sectionHeadResId, List<DeviceType> data) {
        this.layoutResId = layoutResId;
        this.sectionHeadResId = sectionHeadResId;
        this.data = data;
    }

    public void setList(List<DeviceType> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header and 0 a device. The inflation, the span lookup below and the gap
        // decoration all test for 1, so a change here must be made in all of them.
        return data.get(position).isHeader() ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? sectionHeadResId : layoutResId, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceType type = data.get(position);
        if (type.isHeader()) {
            ((TextView) holder.itemView.findViewById(R.id.tv_type)).setText(type.getBigName());
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tv_dev_type)).setText(type.getDevName());
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so it stays
            // right after items are inserted or removed without a rebind. RecyclerView returns
            // NO_POSITION (-1) for a row that is being removed.
            if (listener != null) listener.onItemClick(this, v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks getItemViewType or
        // onBindViewHolder about it.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached, so the layout manager must be set first.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 spans, a header takes all 3 and each device takes 1, so devices sit
                    // three per line under their header.
                    return getItemViewType(position) == 1 ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
