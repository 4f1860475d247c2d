package com.belsato.hapseemate.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's full-width dialog fragments: it inflates setLayoutId() into mRootView, keeps
 * the dialog's window and the screen size (mWidthAndHeight: width, height) for the subclass, and
 * calls initImmersionBar() then initView() once the view exists. It is shown with the activity's
 * framework FragmentManager.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity mActivity;
    protected View mRootView;
    protected Window mWindow;
    protected int[] mWidthAndHeight = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            mWindow = dialog.getWindow();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidthAndHeight[0] = dm.widthPixels;
        mWidthAndHeight[1] = dm.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initImmersionBar();
        initView();
    }

    protected abstract int setLayoutId();

    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected void initView() {
    }
}
