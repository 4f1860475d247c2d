/*
 * Binds a list of rows, each a text label and a check icon, from one of two sources chosen by the
 * type field: type 0 reads a list of maps, and every other type reads a list of
 * MoreServiceDetailBean. The first constructor fixes type to 0 and the second takes it from the
 * caller. getCount and getItem use the same split, so the type decides which list supplies both
 * the row count and the row data. getView reuses rows through a HoldView kept in each view's tag
 * and fills them according to the type.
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
import com.belsato.own.md.old.MoreServiceDetailBean;

import java.util.List;
import java.util.Map;

public class SelectSoundAdapter extends BaseAdapter{
	private final Context context;
	private final LayoutInflater inflater;
	private List<Map<String,Object>> list;
	/**
	 * Starts at -1, but both constructors overwrite it; 0 selects the map list and any other value
	 * the bean list.
	 */
	private int type=-1;
	/**
	 * Bean source for every type other than 0; the map constructor leaves it null.
	 */
	List<MoreServiceDetailBean> ls_service;
	
	public SelectSoundAdapter(Context context,List<Map<String,Object>> list) {
		super();
		this.context=context;
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		type=0;
	}

	public SelectSoundAdapter(Context context,List<MoreServiceDetailBean> ls_service,int type) {
		super();
		this.context=context;
		this.ls_service=ls_service;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type=type;
	}
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdview;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are cached in a HoldView tag; a recycled row hands back its cached holder
		// instead of searching the views again.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.select_sound_item,
					null);
			holdview = new HoldView();
			holdview.tv = (TextView) convertView.findViewById(R.id.tv_sound);
			holdview.iv = (ImageView) convertView.findViewById(R.id.iv_sound);
			convertView.setTag(holdview);
		} else {
			holdview = (HoldView) convertView.getTag();
		}
		
		if(type==0){
		if (list != null && list.get(position) != null) {
			Map<String, Object> map = list.get(position);
			if (map != null) {
				holdview.tv.setText(map.get("soundName").toString());
				// The icon is shown only when the select value reads "1" and hidden for any other
				// string, so a recycled row gets an explicit visibility.
				String valueString = map.get("select").toString();
				if (valueString != null) {
					if ("1".equals(valueString)) {
						holdview.iv.setVisibility(View.VISIBLE);
					}else {
						holdview.iv.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		}else if(type==1){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean serviceBean = ls_service.get(position);
				// Service types other than "0" and "1" build the label from validity and price:
				// vilidetime 12 and price 30 give the order_commit_xunhuan text, " 12 ", the month
				// text, three spaces, the price_unit text and "30". Types "0" and "1" instead show
				// the message, the service_number text and the price.
				if (!"0".equals(serviceBean.getServicetype()) && !"1".equals(serviceBean.getServicetype())) {
					holdview.tv.setText(context.getString(R.string.order_commit_xunhuan)
							+" "+serviceBean.getVilidetime()+" "+context.getString(R.string.month)+"   "
							+context.getString(R.string.price_unit)+serviceBean.getPrice());
				}else {
					holdview.tv.setText(serviceBean.getMesg()+context.getString(R.string.service_number)
							+" "+context.getString(R.string.price_unit)+serviceBean.getPrice());
				}
				if (serviceBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(type==2){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean alertBean = ls_service.get(position);
				holdview.tv.setText(alertBean.getDes());
				if (alertBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(type==3){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean alertBean = ls_service.get(position);
				holdview.tv.setText(alertBean.getDes());
				if (alertBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(type==4){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean alertBean = ls_service.get(position);
				holdview.tv.setText(alertBean.getDes());
				if (alertBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(type==5){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean alertBean = ls_service.get(position);
				holdview.tv.setText(alertBean.getDes());
				if (alertBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(type==6){
			if (ls_service != null && ls_service.get(position) != null) {
				MoreServiceDetailBean alertBean = ls_service.get(position);
				holdview.tv.setText(alertBean.getDes());
				if (alertBean.isCheck()) {
					holdview.iv.setVisibility(View.VISIBLE);
				} else {
					holdview.iv.setVisibility(View.INVISIBLE);
				}
			}
		}
		// A type below 0 or above 6 matches no branch, so the row comes back with whatever text
		// and icon it was inflated or recycled with.
		return convertView;
	}

	private class HoldView {
		private TextView tv;
		private ImageView iv;
	}

	@Override
	public int getCount() {
		// Any type other than 0 counts the bean list, which is the list getView reads for types 1
		// to 6.
		if (type==0) {
			return list.size();
		}else {
			return ls_service.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (type==0) {
			return list.get(position);
		}else {
			return ls_service.get(position);			
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place rather than its data
		// when the list changes.
		return position;
	}

}
