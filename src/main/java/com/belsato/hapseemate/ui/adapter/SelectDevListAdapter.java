/*
 * Each camera is shown as a CheckBox. selectDevs is the caller's list and is changed in place, so
 * after the dialog it holds the picks. Membership is matched by did, not by object. After each tap
 * the row is rebound from the list, and the listener learns whether at least two devices are
 * picked.
 */
package com.belsato.hapseemate.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.own.md.mate.CameraMate;

import java.util.List;

/**
 * Device rows of the four-grid picker (DialogSelectDev): a tap adds or removes the device in the
 * selected list, up to four; confirm is allowed from two selected devices on.
 */
public class SelectDevListAdapter extends RecyclerView.Adapter<SelectDevListAdapter.Holder> {

    public static final int MAX_SELECT = 4;

    private final List<CameraMate> cameras;
    private final List<CameraMate> selectDevs;
    private Activity activity;
    private onSelectDevListener listener;

    public SelectDevListAdapter(List<CameraMate> cameras, List<CameraMate> selectDevs) {
        this.cameras = cameras;
        this.selectDevs = selectDevs;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectDevListener(onSelectDevListener listener) {
        this.listener = listener;
    }

    public interface onSelectDevListener {
        void canClickSure();

        void canNotClickSure();
    }

    /**
     * Matching by did counts a different instance of the same camera as selected. A selected entry
     * with a null did would throw here.
     */
    private int indexOf(CameraMate camera) {
        for (int i = 0; i < selectDevs.size(); i++) {
            if (selectDevs.get(i).did.equals(camera.did)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(parent.getContext());
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CameraMate camera = cameras.get(position);
        // The label falls back to did when the name is null or empty.
        holder.box.setText(camera.name != null && !camera.name.isEmpty() ? camera.name : camera.did);
        holder.box.setChecked(indexOf(camera) >= 0);
        // The CheckBox has already toggled itself when this runs. The list, not the box, decides
        // the result.
        holder.box.setOnClickListener(v -> {
            int index = indexOf(camera);
            if (index >= 0) {
                selectDevs.remove(index);
            } else if (selectDevs.size() < MAX_SELECT) {
                selectDevs.add(camera);
            }
            // Rebinding resets the box to the list's state. With four already picked, a tap on a
            // fifth device visually ticks its box, the list stays unchanged, and this rebind
            // clears the tick again.
            notifyItemChanged(holder.getAdapterPosition());
            if (listener != null) {
                // Going from 1 to 2 picks calls canClickSure, and going from 2 to 1 calls
                // canNotClickSure. Nothing is reported at bind time, so the caller sets the
                // button's starting state.
                if (selectDevs.size() >= 2) {
                    listener.canClickSure();
                } else {
                    listener.canNotClickSure();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null camera list shows no rows.
        return cameras == null ? 0 : cameras.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
