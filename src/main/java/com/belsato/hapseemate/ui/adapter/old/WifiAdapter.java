/*
 * Lists Wi-Fi access points from AVIOCTRLDEFs.SWifiAp records, one row each with the SSID, a
 * signal icon, a lock icon and a state icon. getView reuses rows through a Viewhodler kept in the
 * view tag. It derives each icon from the record's status, enctype and signal bytes.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.IoCtrl;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<AVIOCTRLDEFs.SWifiAp> list;


	public WifiAdapter(Context mContext, List<AVIOCTRLDEFs.SWifiAp> list) {
		this.mContext = mContext;
		this.list = list;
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
		Viewhodler vh;
		if(convertView == null){
			vh = new Viewhodler();
			convertView = View.inflate(this.mContext, R.layout.wifi_list_item, null);
			vh.tv_wifi_name = convertView.findViewById(R.id.tv_wifi_name);
			vh.iv_wifi_signle = convertView.findViewById(R.id.iv_wifi_signle);
			vh.iv_wifi_lock = convertView.findViewById(R.id.iv_wifi_lock);
			vh.iv_wifi_state = convertView.findViewById(R.id.iv_wifi_state);
			convertView.setTag(vh);
		}else {
			vh = (Viewhodler) convertView.getTag();
		}
		// A null list or null entry returns the row unbound, so a recycled row keeps the previous
		// access point's contents.
		if(list == null || list.get(position) == null) return convertView;
		AVIOCTRLDEFs.SWifiAp swifiAp = list.get(position);
		byte signal = swifiAp.signal;
		byte status = swifiAp.status;
		byte enctype = swifiAp.enctype;
		// The SSID field is turned into the displayed text by IoCtrl.getString4.
		String str = IoCtrl.getString4(swifiAp.ssid);

		vh.tv_wifi_name.setText(str);
		// Status 1 or 3 shows the state icon; every other status hides it.
		if(status == 1 || status == 3){
			vh.iv_wifi_state.setVisibility(View.VISIBLE);
		}else {
			vh.iv_wifi_state.setVisibility(View.INVISIBLE);
		}

		// Enctype 0 and 1, and any negative byte, hide the lock; 2 and above show it.
		if(enctype < 2){
			vh.iv_wifi_lock.setVisibility(View.INVISIBLE);
		}else {
			vh.iv_wifi_lock.setVisibility(View.VISIBLE);
		}

		// Signal falls into four buckets: 0, 1 to 33, 34 to 66, and 67 up to the byte maximum of
		// 127. For example, 50 lands in the third bucket and shows wifi_signle_2. A negative byte
		// matches no branch, so the icon keeps whatever the reused row last showed.
		if(signal == 0){
			vh.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_0);
		}else if(0 < signal && signal < 34){
			vh.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_1);
		}else if(34 <= signal && signal < 67){
			vh.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_2);
		}else if(67 <= signal){
			vh.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_3);
		}
		return convertView;
	}

	static class Viewhodler{
		TextView tv_wifi_name;
		ImageView iv_wifi_signle;
		ImageView iv_wifi_lock;
		ImageView iv_wifi_state;
	}
}
