/*
 * Shows a screen with a fixed title whose toolbar back arrow closes it.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class HostLogActivity extends AppCompatActivity {
	private TextView titleView;
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_recode);
		// getStringExtra returns null when the "did" extra is absent, so did may be null.
		did = getIntent().getStringExtra("did");
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText("设备记录");
		// Clearing the toolbar title leaves tv_title as the only visible heading.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		// 左上角的返回键
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HostLogActivity.this.finish();

			}
		});
	}
}
