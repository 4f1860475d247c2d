/*
 * Shows a ListView of camera labels in a ThemeDialogCustom1 dialog and reports the tapped row's
 * position to the subclass's onPick. Labels keep the input order, so the position indexes the
 * caller's list directly. dismiss closes the most recently shown dialog.
 */
package com.belsato.hapseemate.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsato.hapseemate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks one camera of a list (entries with "name" and "did"); onPick gets the position.
 */
public abstract class CameraPickDialog {

    private Dialog dialog;

    public abstract void onPick(int index);

    public void show(Context context, List<Map<String, String>> cameras) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> camera : cameras) {
            String name = camera.get("name");
            // Falls back to the device id when the entry has no name; an entry holding only did
            // "X" is listed as "X".
            names.add(name != null ? name : camera.get("did"));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking does not close the dialog; closing is left to the subclass through
                // dismiss.
                onPick(position);
            }
        });
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(list);
        dialog.show();
    }

    /**
     * Does nothing when show has never been called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
