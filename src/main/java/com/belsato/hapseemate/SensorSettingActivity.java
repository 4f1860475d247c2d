/*
 * Hosts the settings screen for one sensor and saves it from the toolbar's OK item. The device id,
 * sensor type and sensor did come from the intent extras. On each resume, types 13 and 14 get a
 * DoorSensorFragment and every other type gets a SensorSettingFragment, which replaces whatever is
 * in the container. OK calls saveSettings on the fragment picked by the same type test. Touch and
 * key dispatch are overridden to hide the soft keyboard.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.registry.DoorSensorFragment;
import com.belsato.hapseemate.registry.SensorSettingFragment;

import java.io.UnsupportedEncodingException;

public class SensorSettingActivity extends AppCompatActivity {
	private DoorSensorFragment doorSensorFragment;
	private SensorSettingFragment sensorFragment;
	private String deviceId;
	private int sensorType;
	private String sensorDid;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_setting_activity);
		// Without extras the fields stay null and 0, so type 0 leads to a SensorSettingFragment.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deviceId = bundle.getString("_did");
			sensorType = bundle.getInt("sensor_type");
			sensorDid = bundle.getString("sensor_did");
		}
		initToolbar();
	}

	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(R.string.sensor_setting);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FragmentManager fragmentManager;
		FragmentTransaction fragementTransaction;
		// A new fragment is built on every resume and replaces the old one, so returning to the
		// screen rebuilds it from the stored fields.
		if (sensorType == 13 || sensorType == 14) {
			doorSensorFragment = new DoorSensorFragment(this, deviceId, sensorType, sensorDid);
			fragmentManager = getSupportFragmentManager();
			fragementTransaction = fragmentManager.beginTransaction();
			fragementTransaction.replace(R.id.sensor_door_fragment_content, doorSensorFragment);
			fragementTransaction.commit();
		} else {
			sensorFragment = new SensorSettingFragment(this, deviceId, sensorType, sensorDid);
			fragmentManager = getSupportFragmentManager();
			fragementTransaction = fragmentManager.beginTransaction();
			fragementTransaction.replace(R.id.sensor_door_fragment_content, sensorFragment);
			fragementTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sensor_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_ok) {
			// The same test as in onResume, so saveSettings goes to the fragment created there.
			if (sensorType == 13 || sensorType == 14) {
				doorSensorFragment.saveSettings(sensorType);
			} else {
				// A failed save only prints the stack trace; the item still counts as handled.
				try {
					sensorFragment.saveSettings(sensorType);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs on the press only, and the event is always passed on so the touch still
		// reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] dimping = {0, 0};
			// The field's bounds come from its position in the window plus its size; for left 100
			// and width 200, right is 300.
			v.getLocationInWindow(dimping);
			int left = dimping[0];
			int top = dimping[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons, so a touch exactly on an edge, such as x 300 above, counts as
			// outside.
			return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// With no token there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Matches Enter on both press and release and returns true, so Enter never reaches the
		// views; a focused field gets no newline.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (imm.isActive() && focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
