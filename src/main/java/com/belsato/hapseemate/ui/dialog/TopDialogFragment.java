/*
 * Shows a top-anchored dialog, one third of the screen tall, listing the cameras from
 * OWN.own().getCameras() through MsgChooseAdapter. Confirming joins the did of each camera whose
 * isChooseMsg flag is set into a comma-separated string and posts it as an Opera.NewsSelectBydid
 * event on EventBusBox. Resetting clears every flag and posts an empty string, and all three
 * buttons dismiss the dialog.
 */
package com.belsato.hapseemate.ui.dialog;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.MsgChooseAdapter;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.LogBox;
import com.belsato.own.md.mate.CameraMate;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class TopDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView ivClose;
    TextView tvReset, tvYes;
    RecyclerView recyclerView;
    /**
     * Same list instance given to the adapter in initView; the confirm branch reads isChooseMsg
     * from these objects.
     */
    List<CameraMate> cameras;
    MsgChooseAdapter adapter;

    /**
     * Selection sent with the event; empty when no camera is marked.
     */
    String chooseDid = "";

    @Override
    protected int setLayoutId() {
        return R.layout.top_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        cameras = OWN.own().getCameras();
        ivClose = mRootView.findViewById(R.id.iv_msg_choose_close);
        tvReset = mRootView.findViewById(R.id.tv_msg_choose_reset);
        tvYes = mRootView.findViewById(R.id.tv_msg_choose_yes);
        recyclerView = mRootView.findViewById(R.id.rv_device);
        adapter = new MsgChooseAdapter(cameras);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);

        ivClose.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mWindow.setGravity(Gravity.TOP);
        mWindow.setWindowAnimations(R.style.TopAnimation);
        // Height is the second entry of mWidthAndHeight divided by 3 with integer division, so
        // 1920 gives 640.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mWidthAndHeight[1] * 1 / 3);
        mWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_default_bottom));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the one-third height after a configuration change; KitKat navigation bar
        // handling is enabled only in landscape.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mWidthAndHeight[1] * 1 / 3);
        ImmersionBar.with(this)
                .navigationBarWithKitkatEnable(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                .init();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_msg_choose_close:
                dismiss();
                break;
            case R.id.tv_msg_choose_reset:
                // Clears the flags on the cameras returned by OWN.own(), then refreshes the list
                // before posting the empty selection.
                for (CameraMate cam : OWN.own().getCameras()) {
                    cam.isChooseMsg = false;
                }
                cameras = OWN.own().getCameras();
                adapter.notifyDataSetChanged();
                chooseDid = "";
                EventBusBox.getDefault(mActivity).post(new Opera.NewsSelectBydid(chooseDid));
                dismiss();
                break;
            case R.id.tv_msg_choose_yes:
                chooseDid = "";
                // A comma follows every marked did except at the last index, so if the last camera
                // is unmarked the string ends in a comma that the next check trims; with A and B
                // marked out of A, B, C this builds "A,", then "A,B,", then "A,B".
                for (int k = 0; k < cameras.size(); k++) {
                    if(cameras.get(k).isChooseMsg){
                        if (k == cameras.size() - 1) {
                            chooseDid = chooseDid + cameras.get(k).did;
                        }else{
                            chooseDid = chooseDid + cameras.get(k).did + ",";
                        }
                    }
                }
                if(chooseDid.endsWith(",")){
                    chooseDid = chooseDid.substring(0, chooseDid.length()-1);
                }
                LogBox.v("----勾选的did："+ chooseDid);

                // An empty string is posted when nothing is marked, the same payload reset sends.
                EventBusBox.getDefault(mActivity).post(new Opera.NewsSelectBydid(chooseDid));
                dismiss();

                break;
        }
    }
}
