/*
 * Fills a list of single-text rows in two modes chosen by the constructor's type. Type 0 reads
 * SensorType.T_Base objects, showing each name and tagging the text view with its index. Any other
 * type reads strings of the form name,tag. getCount and getItem follow the same split, so the
 * count and the items come from the list that getView binds.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.SensorType;

import java.util.List;

public class SensorPopWinAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<String> strList;
	private List<SensorType.T_Base> sensorList;
	private int type=-1;

	public SensorPopWinAdapter(Context context,List<String> list,int type) {
		super();
		this.strList=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type=type;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.sensor_pop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_sensor_name = (TextView)view.findViewById(R.id.tv_sensor_name);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)view.getTag();
		}
		// For type 0 the row is bound from sensorList; the count for that mode is 0 while the list
		// is null.
		if (type==0) {
			if (sensorList!=null && sensorList.get(position)!=null) {
				SensorType.T_Base base= sensorList.get(position);
				if (base != null) {
					viewHolder.tv_sensor_name.setText(base.name);
					viewHolder.tv_sensor_name.setTag(base.index);
				}
			}
		}else {
			if (strList!=null && strList.get(position)!=null) {
				// Each entry is split on commas and needs at least one: "Door,3" shows "Door" and
				// stores "3" as the text view's tag, where code holding the row can read it back.
				String [] names=strList.get(position).split(",");
				viewHolder.tv_sensor_name.setText(names[0]);
				viewHolder.tv_sensor_name.setTag(names[1]);
			}
		}

		return view;
	}

	@Override
	public int getCount() {
		if (type==0) {
			return sensorList == null ? 0 : sensorList.size();
		}else {
			return strList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (type==0) {
			return sensorList.get(position);
		}else {
			return strList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public final class ViewHolder {
		public TextView tv_sensor_name;
	}
}
