/*
 * Each ProArrowBean becomes one 40-pixel TextView showing "◀" only when the bean is selected. Rows
 * are the same height as ProtectionContentAdapter cells, so the two columns correspond row for
 * row. The adapter has no click handling: the arrow moves only when the caller changes a bean's
 * selection and notifies.
 */
package com.belsato.hapseemate.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.own.md.old.ProArrowBean;

import java.util.List;

/**
 * The arrow column beside the day being edited: an arrow points at the selected hour.
 */
public class ProtectionArrowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ProArrowBean> data;

    public ProtectionArrowAdapter(List<ProArrowBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView arrow = new TextView(parent.getContext());
        // 40 is raw pixels, not dp, and it must match the cell height in ProtectionContentAdapter
        // for the rows to stay level.
        arrow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        return new RecyclerView.ViewHolder(arrow) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(data.get(position).isSelect() ? "◀" : "");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
