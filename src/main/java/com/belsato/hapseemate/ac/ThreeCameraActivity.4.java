package com.belsato.hapseemate.ac;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    private TextureCameraView videoThreeView;
	private TextureCameraView videoTwoView,videoOneView;
	private int nowSelectVideoView=1;

    private ImageView twoScaleAddIv, twoScaleCutIv, twoScaleResetIv,
			ptzScaleAddIv, ptzScaleCutIv, ptzScaleResetIv,
			hpScaleAddIv, hpScaleCutIv, hpScaleResetIv;
    private TextView twoScaleHintTv,ptzScaleHintTv,hpScaleHintTv;

	private void initTwoScaleBarUI(){
		twoScaleHintTv=(TextView) findViewById(R.id.two_scale_text);
		twoScaleAddIv=(ImageView) findViewById(R.id.two_scale_add_iv);
		// The reset button is looked up later in this method, so this handler relies on it having
		// been assigned before any click arrives.
		twoScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the X scale is read because every handler here writes the same value to X
				// and Y.
				float scale=videoThreeView.getScaleX();
				// The zoom stays between 1 and 8 in steps of 0.2. The clamp catches float drift,
				// e.g. 7.9 + 0.2 = 8.1 becomes 8.
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					videoThreeView.setScaleX(scale);
					videoThreeView.setScaleY(scale);
					// Any pan offset is cleared on each zoom change, so the view re-centres at the
					// new scale.
					videoThreeView.setTranslationX(0);
					videoThreeView.setTranslationY(0);
				}
				twoScaleHintTv.setVisibility(View.GONE);
				twoScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		twoScaleCutIv=(ImageView) findViewById(R.id.two_scale_cut_iv);
		twoScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoThreeView.getScaleX();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					videoThreeView.setScaleX(scale);
					videoThreeView.setScaleY(scale);
					videoThreeView.setTranslationX(0);
					videoThreeView.setTranslationY(0);
				}
				// At scale 1 the hint returns and reset hides, even if this click changed nothing.
				if(scale<=1){
					twoScaleHintTv.setVisibility(View.VISIBLE);
					twoScaleResetIv.setVisibility(View.GONE);
				}
			}
		});
		twoScaleResetIv=(ImageView) findViewById(R.id.two_scale_reset_iv);
		twoScaleResetIv.setOnClickListener(view->{
				videoThreeView.setScaleX(1);
				videoThreeView.setScaleY(1);
				videoThreeView.setTranslationX(0);
				videoThreeView.setTranslationY(0);
			twoScaleHintTv.setVisibility(View.VISIBLE);
			twoScaleResetIv.setVisibility(View.GONE);
		});
	}

	private void initYunTaiScaleBarUI(){
		ptzScaleHintTv=(TextView) findViewById(R.id.yuntai_scale_text);
		ptzScaleAddIv=(ImageView) findViewById(R.id.yuntai_scale_add_iv);
		ptzScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoOneView.getScaleX();
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					videoOneView.setScaleX(scale);
					videoOneView.setScaleY(scale);
					videoOneView.setTranslationX(0);
					videoOneView.setTranslationY(0);
				}
				ptzScaleHintTv.setVisibility(View.GONE);
				ptzScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		ptzScaleCutIv=(ImageView) findViewById(R.id.yuntai_scale_cut_iv);
		ptzScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=videoOneView.getScaleX();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					videoOneView.setScaleX(scale);
					videoOneView.setScaleY(scale);
					videoOneView.setTranslationX(0);
					videoOneView.setTranslationY(0);
				}
				if(scale<=1){
					ptzScaleHintTv.setVisibility(View.VISIBLE);
					ptzScaleResetIv.setVisibility(View.GONE);
				}
			}
		});
		ptzScaleResetIv=(ImageView) findViewById(R.id.yuntai_scale_reset_iv);
		ptzScaleResetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				videoOneView.setScaleX(1);
				videoOneView.setScaleY(1);
				videoOneView.setTranslationX(0);
				videoOneView.setTranslationY(0);
				ptzScaleHintTv.setVisibility(View.VISIBLE);
				ptzScaleResetIv.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Falls back to 1 when nowSelectVideoView is not 1, 2 or 3.
	 */
	private float getNowSelectVideoViewScale(){
			float scale=1;
			switch (nowSelectVideoView){
				case 1:
					scale=videoOneView.getScaleX();
					break;
				case 2:
					scale=videoTwoView.getScaleX();
					break;
				case 3:
					scale=videoThreeView.getScaleX();
					break;
			}
			return scale;
	}

	/**
	 * Does nothing when nowSelectVideoView is not 1, 2 or 3. Otherwise it keeps X and Y equal and
	 * clears the pan.
	 */
	private void setNowSelectVideoViewScale(float scale){
		switch (nowSelectVideoView){
			case 1:
				videoOneView.setScaleX(scale);
				videoOneView.setScaleY(scale);
				videoOneView.setTranslationX(0);
				videoOneView.setTranslationY(0);
				break;
			case 2:
				videoTwoView.setScaleX(scale);
				videoTwoView.setScaleY(scale);
				videoTwoView.setTranslationX(0);
				videoTwoView.setTranslationY(0);
				break;
			case 3:
				videoThreeView.setScaleX(scale);
				videoThreeView.setScaleY(scale);
				videoThreeView.setTranslationX(0);
				videoThreeView.setTranslationY(0);
				break;
		}
	}

	/**
	 * This bar zooms whichever view nowSelectVideoView selects, not a fixed one.
	 */
	private void initHpScaleBarUI(){
		hpScaleHintTv=(TextView) findViewById(R.id.hp_scale_text);
		hpScaleAddIv=(ImageView) findViewById(R.id.hp_scale_add_iv);
		hpScaleAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=getNowSelectVideoViewScale();
				if(scale<8) {
					scale+=0.2F;
					if(scale>8) scale=8;
					setNowSelectVideoViewScale(scale);
				}
				hpScaleHintTv.setVisibility(View.GONE);
				hpScaleResetIv.setVisibility(View.VISIBLE);
			}
		});
		hpScaleCutIv=(ImageView) findViewById(R.id.hp_scale_cut_iv);
		hpScaleCutIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float scale=getNowSelectVideoViewScale();
				if(scale>1) {
					scale-=0.2F;
					if(scale<1) scale=1;
					setNowSelectVideoViewScale(scale);
				}
				if(scale<=1){
					hpScaleHintTv.setVisibility(View.VISIBLE);
					hpScaleResetIv.setVisibility(View.GONE);
				}else{
					hpScaleHintTv.setVisibility(View.GONE);
					hpScaleResetIv.setVisibility(View.VISIBLE);
				}
			}
		});
		hpScaleResetIv=(ImageView) findViewById(R.id.hp_scale_reset_iv);
		hpScaleResetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the selected view is reset. The other views keep their zoom.
				setNowSelectVideoViewScale(1);
				hpScaleHintTv.setVisibility(View.VISIBLE);
				hpScaleResetIv.setVisibility(View.GONE);
			}
		});
	}

}
