/*
 * Lists recorded events from the device, each an SAvEvent with a packed UTC time, an event type
 * and a status. Each row shows the local time, an alarm or plan label and icon, and, when download
 * mode is on, a download button that is hidden for times already stored as downloaded in
 * preferences. Row taps, the play button and the download button all pass the event's time bytes
 * and position to one IPlayRecodeListener, with a boolean that tells play from download.
 * notifylistchange swaps in a new list and redraws.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class EventList00Adapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<AVIOCTRLDEFs.SAvEvent> list;
    /**
     * When true, each row checks the stored download flag to show or hide its download button.
     */
    private boolean isReordDownload;
    /**
     * Part of the preference key for the download flag, so flags for different types do not
     * collide.
     */
    private int type;
    /**
     * Receives every play and download tap; while it is null, taps only show a message.
     */
    private IPlayRecodeListener iPlayRecodeListener;

    public EventList00Adapter(Context context, ArrayList<AVIOCTRLDEFs.SAvEvent> list, boolean isReordDownload, int type) {
        this.context = context;
        this.list = list;
        this.isReordDownload = isReordDownload;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPlayRecodeListener(IPlayRecodeListener iPlayRecodeListener) {
        this.iPlayRecodeListener = iPlayRecodeListener;
    }

    public void notifylistchange(ArrayList<AVIOCTRLDEFs.SAvEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<AVIOCTRLDEFs.SAvEvent> getList() {
        return list;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recode_list1, null);
            holdView = new HoldView();
            holdView.tv_recode_time = convertView.findViewById(R.id.tv_recode_time);
            holdView.tv_type = convertView.findViewById(R.id.tv_type);
            holdView.ibtn_recode_play = convertView.findViewById(R.id.ibtn_recode_play);
            holdView.ibtn_image_type = convertView.findViewById(R.id.ibtn_image_type);
            holdView.img_download = convertView.findViewById(R.id.img_download);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        if (list != null && list.get(position) != null) {
            AVIOCTRLDEFs.SAvEvent item = list.get(position);
            byte utcTime[] = item.utctime;
            byte eventType = item.event;
            byte status = item.status;
            byte reserved[] = item.reserved;

            // Unpacks the event's time bytes once; the same object feeds the time label, the
            // download key and the bytes sent on a tap.
            final AVIOCTRLDEFs.STimeDay allEventUtcTime = new AVIOCTRLDEFs.STimeDay(utcTime);
            if(isReordDownload){
                // The key is "video_download", then type, then the local time string with spaces
                // removed; a stored value of "1" marks that time as downloaded, so the button is
                // hidden.
                String timeFlag=DateUtils.getLocalTime1(allEventUtcTime.getTimeInMillis(), false).replace(" ", "");
                String falg = PreferBox.getString("video_download"+type+timeFlag, "");
                if("1".equals(falg)){
                    holdView.img_download.setVisibility(View.GONE);
                }else{
                    holdView.img_download.setVisibility(View.VISIBLE);
                }
            }
            holdView.tv_recode_time.setText(DateUtils.getLocalTime1(allEventUtcTime.getTimeInMillis(), false));
            // Event 1 gets the alarm label and icon and any other event gets the plan ones; status
            // 0, 1 and 2 give the same text, and any other status leaves the text as it was.
            if (eventType == 1) {
                if (status == 0) {
                    holdView.tv_type.setText(context.getString(R.string.recode_alarm));
                } else if (status == 1) {
                    holdView.tv_type.setText(context.getString(R.string.recode_alarm));
                } else if (status == 2) {
                    holdView.tv_type.setText(context.getString(R.string.recode_alarm));
                }
                holdView.ibtn_image_type.setImageResource(R.mipmap.recode_list_alarm_bg);
            } else {
                if (status == 0) {
                    holdView.tv_type.setText(context.getString(R.string.recode_plan));
                } else if (status == 1) {
                    holdView.tv_type.setText(context.getString(R.string.recode_plan));
                } else if (status == 2) {
                    holdView.tv_type.setText(context.getString(R.string.recode_plan));
                }
                holdView.ibtn_image_type.setImageResource(R.mipmap.recode_list_plan_bg);
            }

            // The row tap and the play button do the same thing; each lambda captures this bind's
            // time and position.
            convertView.setOnClickListener(v -> {
                if (iPlayRecodeListener != null) {
                    iPlayRecodeListener.play(allEventUtcTime.toByteArray(), position, false);//这里false是播放事件
                } else {
                    IoCtrl.showMesg(context, "iPlayRecodeListener is null");
                }
            });

            holdView.ibtn_recode_play.setOnClickListener(v -> {
                if (iPlayRecodeListener != null) {
                    iPlayRecodeListener.play(allEventUtcTime.toByteArray(), position, false);//这里false是播放事件
                } else {
                    IoCtrl.showMesg(context, "iPlayRecodeListener is null");
                }
            });

            // Same call with true, which the listener takes as a request to download.
            holdView.img_download.setOnClickListener(v -> {
                if (iPlayRecodeListener != null) {
                    iPlayRecodeListener.play(allEventUtcTime.toByteArray(), position, true);//这里true是开始下载
                } else {
                    IoCtrl.showMesg(context, "iPlayRecodeListener is null");
                }
            });

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * info is the STimeDay in byte form, ivPosition is the row, and isdownload is true only for
     * the download button.
     */
    public interface IPlayRecodeListener {
        void play(byte[] info, int ivPosition, boolean isdownload);
    }


    private class HoldView {
        TextView tv_recode_time;
        TextView tv_type;
        ImageButton ibtn_image_type, ibtn_recode_play;
        ImageView img_download;
    }
}
