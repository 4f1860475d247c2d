/*
 * Shows one row per map in the list, with the "timezoom" value as text and a check icon that is
 * visible only when the "select" value is "1"; rows are recycled through a HoldView stored in each
 * view's tag.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.util.List;
import java.util.Map;

public class SelectTimeZoomAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	
	/**
	 * Leaves context, inflater and list null; getView and getCount read the list and the inflater,
	 * so those are set only through the two-argument constructor.
	 */
	public SelectTimeZoomAdapter() {
		super();
	}

	public SelectTimeZoomAdapter(Context context,List<Map<String, String>> list) {
		super();
		this.context=context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdview;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.select_timezoom_item,
					null);
			holdview = new HoldView();
			holdview.tvTime = (TextView) convertView.findViewById(R.id.tv_timezoom);
			holdview.iv = (ImageView) convertView.findViewById(R.id.iv_timezone);
			convertView.setTag(holdview);
		} else {
			holdview = (HoldView) convertView.getTag();
		}
		
		if (list != null && list.get(position) != null) {
			Map<String, String> map = list.get(position);
			if (map != null) {
				holdview.tvTime.setText(map.get("timezoom"));
				String valueString = map.get("select");
				// A missing select key and any value other than "1" both hide the icon, so a
				// recycled row never keeps the previous row's visibility.
				if (valueString!=null && "1".equals(valueString)) {
					holdview.iv.setVisibility(View.VISIBLE);
				}else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}

		}
		return convertView;
	}

	private class HoldView {
		private TextView tvTime;
		private TextView tvCity;
		private ImageView iv;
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
		// The position is used as the id, so ids shift when entries are added or removed.
		return position;
	}

}
