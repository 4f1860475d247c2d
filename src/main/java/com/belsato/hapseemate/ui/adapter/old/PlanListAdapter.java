/*
 * Shows timer plans in a ListView, each row giving a start and end time. Row views are reused
 * through a holder stored in the view tag. Row taps and delete-button taps are reported by
 * position to an IPlanListener set with setiPlanListener. notifylistchange swaps in a new list and
 * redraws. With no listener set, a delete tap does nothing and a row tap shows a message.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.IoCtrl;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public class PlanListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Not final because notifylistchange replaces it; getCount reads it without a null check.
     */
    private ArrayList<AVIOCTRLDEFs.stTimerPlan> list;

    private final LayoutInflater inflater;

    private IPlanListener iPlanListener;

    public PlanListAdapter(Context context, ArrayList<AVIOCTRLDEFs.stTimerPlan> planList) {
        this.context = context;
        this.list = planList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setiPlanListener(IPlanListener iPlanListener){
        this.iPlanListener = iPlanListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it change what getCount
     * and getView see.
     */
    public void notifylistchange(ArrayList<AVIOCTRLDEFs.stTimerPlan> planList){
        this.list = planList;
        notifyDataSetChanged();
    }
    public ArrayList<AVIOCTRLDEFs.stTimerPlan> getList(){
        return list;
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
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HoldView holdView = null;
        // findViewById runs only when a row is first inflated; recycled rows fetch their views
        // from the tag.
        if(convertView == null){
            // With a null parent, the layout_ attributes on the row's root are not applied.
            convertView = inflater.inflate(R.layout.item_plan_list, null);
            holdView = new HoldView();
            holdView.plan_recode = (LinearLayout)convertView.findViewById(R.id.plan_recode);
            holdView.tv_recode_time = (TextView)convertView.findViewById(R.id.tv_recode_time);
            holdView.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
            holdView.ib_delete = (ImageButton)convertView.findViewById(R.id.delete);
            convertView.setTag(holdView);
        }else{
            holdView = (HoldView)convertView.getTag();
        }
        // A null entry leaves the row's views as they were.
        if(list != null && list.get(position) != null){
            Log.i("BelsaTo","list position:"+ position);
            AVIOCTRLDEFs.stTimerPlan plan = list.get(position);
            // Two-digit padded times: start 8:05 and end 17:30 give "08:05-17:30".
            holdView.tv_recode_time.setText(String.format("%02d:%02d-%02d:%02d", plan.starthour,plan.startminute,plan.endhour,plan.endminute));
            // Listeners are set again on every bind, so a recycled row reports the position it
            // shows now, not the one it was built for.
            holdView.ib_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(iPlanListener != null){
                        iPlanListener.PlanListDelete(position);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(iPlanListener != null){
                        iPlanListener.PlanListClick(position);
                    }else
                        IoCtrl.showMesg(context, "iPlayRecodeListener is null");
                }
            });

        }

        return convertView;
    }

    private class HoldView{
        TextView tv_recode_time;
        TextView tv_type;
        LinearLayout plan_recode;
        ImageButton ib_delete;
    }


    /**
     * Positions passed here index into the list returned by getList.
     */
    public interface IPlanListener{

        void PlanListClick(int position);

        void PlanListDelete(int position);
    }
}
