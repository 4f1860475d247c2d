/*
 * Each ProRuleBean becomes one row. The layout resource id itself serves as the view type:
 * getItemViewType returns a resource id and onCreateViewHolder inflates it directly, with no
 * mapping. Only rows whose layout contains tv_protection_rule_time get text, so plain hour rows
 * can use a layout without that view.
 */
package com.belsato.hapseemate.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.old.ProRuleBean;

import java.util.List;

/**
 * The hour column of the arming schedule: header rows (every sixth hour) use the first layout and
 * show their time, the other rows use the second layout.
 */
public class ProtectionRuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int headerLayout;
    private final int itemLayout;
    private final List<ProRuleBean> data;

    public ProtectionRuleAdapter(int headerLayout, int itemLayout, List<ProRuleBean> data) {
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // If both layout ids are the same resource, headers and items share one view type and are
        // recycled into each other's rows, which still works because binding looks the view up
        // each time.
        return data.get(position).isHeader() ? headerLayout : itemLayout;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // findViewById returns null when the inflated layout has no time view, and binding then
        // sets nothing.
        TextView time = holder.itemView.findViewById(R.id.tv_protection_rule_time);
        if (time != null) {
            time.setText(data.get(position).getTime());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
