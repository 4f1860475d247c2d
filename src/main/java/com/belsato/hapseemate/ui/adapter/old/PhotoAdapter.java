/*
 * Feeds a Vector of PhotoMate items into a list of SavePhotoView rows; each row gets its item,
 * position, the activity and the from tag and draws itself. notifyGV swaps in a new Vector and
 * redraws.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belsato.hapseemate.ui.function.main.SavePhotoView;
import com.belsato.hapseemate.ui.other.BaseAC;
import com.belsato.own.md.mate.PhotoMate;

import java.util.Vector;

public class PhotoAdapter extends BaseAdapter {
    private final BaseAC ac;
    private Vector<PhotoMate> list;
    private String from;
    public PhotoAdapter(BaseAC ac, Vector<PhotoMate> list, String from) {
        this.ac = ac;
        this.list = list;
        this.from=from;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is the custom view itself, so recycled rows need no holder and are only
            // rebound through onData.
            convertView = new SavePhotoView(ac);
        }
        if (list != null && list.get(position) != null) {
            if(position <= getCount()-1 && position >= 0){
                ((SavePhotoView)convertView).onData(list.get(position),position,ac,from);
            }
        }
        return convertView;
    }

    /**
     * Replaces the Vector that getCount, getItem and getView read, then asks the list to redraw.
     */
    public void notifyGV(Vector<PhotoMate> list) {
        this.list=list;
        notifyDataSetChanged();
    }
}
