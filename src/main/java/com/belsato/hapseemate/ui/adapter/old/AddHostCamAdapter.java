/*
 * Lists either cameras or Wi‑Fi search results for adding, using one row layout, with type
 * deciding which list is used: the first constructor sets type 0 and the camera list, and the
 * second stores a host list with a type the caller gives. getCount, getItem and getView all branch
 * on type, so type 0 reads sList and any other value reads hostList. Each bound row shows the
 * item's ID, a random marker image and an added flag. A tap goes to one of the two abstract
 * callbacks, which a subclass supplies.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.old.HiWifiSearchResult;
import com.belsato.own.md.old.ScamraListBean;

import java.util.List;
import java.util.Random;

public abstract class AddHostCamAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * Four marker drawables, matching the bound of 4 passed to nextInt in getView and
     * setTextViewLeftImage, so every random index from 0 to 3 is in range.
     */
    private final int[] pointArr = new int[]{
            R.mipmap.add_point1,
            R.mipmap.add_point2,
            R.mipmap.add_point3,
            R.mipmap.add_point4,
    };
    /**
     * 0 selects the camera list sList; any other value selects hostList.
     */
    private int type = 0;
    private List<HiWifiSearchResult> hostList;
    private List<ScamraListBean> sList;

    /**
     * 0 - 摄像机
     */
    public AddHostCamAdapter(Context context, List<ScamraListBean> sList) {
        this.type = 0;
        this.sList = sList;
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves sList unset, so the caller's type is what makes the other methods read hostList
     * instead of the camera list.
     */
    public AddHostCamAdapter(Context context, List<HiWifiSearchResult> hostList, int type) {
        this.hostList = hostList;
        this.mContext = context;
        this.type = type;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (type == 0) {
            return sList.size();
        }
        return hostList.size();
    }

    public Object getItem(int position) {
        if (type == 0) {
            return sList.get(position);
        }
        return hostList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through its ViewHolder tag, or inflates and tags a new one, then fills
     * it from the list chosen by type; a null entry leaves the row as it was inflated or recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_host_cam_item, null);
            holder = new ViewHolder();
            holder.tv_sensor_name = convertView.findViewById(R.id.tv_sensor_name);
            holder.tv_add_flag = convertView.findViewById(R.id.tv_add_flag);
            holder.riv = convertView.findViewById(R.id.riv);
            holder.tv_sensor_ip = convertView.findViewById(R.id.tv_sensor_ip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (type == 0) {
            if (sList != null && sList.get(position) != null) {
                ScamraListBean scamraListBean = sList.get(position);
                holder.tv_sensor_name.setText(scamraListBean.getCamID());

                // nextInt(4) gives 0 to 3, so a marker is picked at random on every bind, and the
                // same row may show a different marker each time it is redrawn.
                int rand = new Random().nextInt(4);
                holder.riv.setImageResource(pointArr[rand]);

                // INVISIBLE rather than GONE keeps the flag's space in the layout, so rows keep
                // the same shape whether or not the item was added.
                if (scamraListBean.isAdded()) {
                    holder.tv_add_flag.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_add_flag.setVisibility(View.INVISIBLE);
                }

                // The listener is set again on every bind, so a recycled row reports its current
                // item and not the one it showed before.
                convertView.setOnClickListener(v -> onClickCam(scamraListBean));
            }
        } else {
            if (hostList != null && hostList.get(position) != null) {
                HiWifiSearchResult scamraListBean = hostList.get(position);
                holder.tv_sensor_name.setText(scamraListBean.getUID());
                // Only host rows fill the IP view; the IP is read straight from the result's
                // field.
                holder.tv_sensor_ip.setText(scamraListBean.IP);

                int rand = new Random().nextInt(4);
                holder.riv.setImageResource(pointArr[rand]);

                if (scamraListBean.isAdd()) {
                    holder.tv_add_flag.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_add_flag.setVisibility(View.INVISIBLE);
                }

                convertView.setOnClickListener(v -> onItemClickHost(scamraListBean));
            }
        }
        return convertView;
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
     * minimum size first; the marker goes on the left and is picked at random, like the row icons.
     */
    public void setTextViewLeftImage(TextView tv) {
        int rand = new Random().nextInt(4);
        Drawable dra = mContext.getResources().getDrawable(pointArr[rand]);
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        tv.setGravity(Gravity.CENTER);//设置Drawable对齐方式
        tv.setCompoundDrawables(dra, null, null, null);
    }

    public final class ViewHolder {
        public TextView tv_sensor_name;
        public TextView tv_add_flag;
        public ImageView riv;
        public TextView tv_sensor_ip;
    }

    /**
     * Called with the tapped camera in type-0 mode; the subclass decides what happens next.
     */
    protected abstract void onClickCam(ScamraListBean sListBean);

    protected abstract void onItemClickHost(HiWifiSearchResult hostBean);
}
