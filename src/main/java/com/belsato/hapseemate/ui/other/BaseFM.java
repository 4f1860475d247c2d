/*
 * Builds a stack on the support FragmentManager in which each start() adds a fragment to the
 * caller's container, hides the caller, and names the back-stack entry and the tag by the new
 * fragment's class; isTopEntry and the result lookup both rely on that naming. Results travel in
 * the started fragment's arguments. startForResult stores a ResultRecord and the caller's tag
 * there, setFragmentResult fills the record, and pop() reads it after popping and calls the
 * caller's onFragmentResult. onResume, onPause and onHiddenChanged all report through one flag, so
 * each change in visibility is reported once.
 */
package com.belsato.hapseemate.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment;
import com.belsato.hapseemate.ui.other.fragmentation.helper.internal.ResultRecord;

/**
 * Base of the app's fragments, hosted by a BaseAC. start() puts a fragment over this one in the
 * same container as a new back-stack entry; pop() removes the top entry and hands the result set
 * by setFragmentResult to the fragment that called startForResult. onSupportVisible and
 * onSupportInvisible follow what the user sees (resumed and not hidden).
 */
public abstract class BaseFM extends Fragment implements ISupportFragment {
    private static final String ARG_RESULT_RECORD = "fragmentation_arg_result_record";
    private static final String ARG_RESULT_FROM = "fragmentation_arg_result_from";

    /**
     * Set in onAttach by casting the host activity, so a host that is not a BaseAC throws there.
     */
    public BaseAC _mActivity;
    private boolean supportVisible;

    public BaseAC get_mActivity() {
        return _mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (BaseAC) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so that onEnterAnimationEnd runs after the current main-thread work; the isAdded
        // check skips it if the fragment has been removed by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onEnterAnimationEnd(savedInstanceState);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is resumed too, so it only counts as visible once it is shown through
        // onHiddenChanged.
        if (!isHidden()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        // Drops repeats, such as onPause arriving after onHiddenChanged(true) has already made the
        // fragment invisible.
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void start(ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        // getId() is the container this fragment sits in, so the new fragment goes in the same
        // place.
        requireFragmentManager().beginTransaction()
                .hide(this)
                .add(getId(), (Fragment) toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Takes this fragment off the stack and starts toFragment in its place.
     */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = requireFragmentManager();
        int containerId = getId();
        String tag = toFragment.getClass().getName();
        // popBackStackImmediate is only allowed before state is saved; when this fragment's entry
        // is on top, it is popped first so the stack does not keep that entry.
        if (isTopEntry(fm) && !fm.isStateSaved()) {
            fm.popBackStackImmediate();
            // The pop shows the fragment below again, so it is hidden before the new one is added
            // over it.
            Fragment under = fm.findFragmentById(containerId);
            FragmentTransaction ft = fm.beginTransaction();
            if (under != null) {
                ft.hide(under);
            }
            ft.add(containerId, (Fragment) toFragment, tag)
                    .addToBackStack(tag).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().remove(this).add(containerId, (Fragment) toFragment, tag)
                    .addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Fragment to = (Fragment) toFragment;
        Bundle args = to.getArguments();
        if (args == null) {
            args = new Bundle();
            to.setArguments(args);
        }
        ResultRecord record = new ResultRecord();
        record.requestCode = requestCode;
        // The record and the caller's tag travel in the target's own arguments, so they stay with
        // the target until pop() reads them.
        args.putParcelable(ARG_RESULT_RECORD, record);
        args.putString(ARG_RESULT_FROM, getTag());
        start(toFragment);
    }

    /**
     * Kept until this fragment is popped; only a fragment started by startForResult has a result.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        ResultRecord record = args == null ? null : (ResultRecord) args.getParcelable(ARG_RESULT_RECORD);
        if (record != null) {
            record.resultCode = resultCode;
            record.resultBundle = bundle;
        }
    }

    public void pop() {
        FragmentManager fm = requireFragmentManager();
        // Once state is saved only the scheduled pop is allowed; the result below is still
        // delivered straight away.
        if (fm.isStateSaved()) {
            fm.popBackStack();
        } else {
            fm.popBackStackImmediate();
        }
        Bundle args = getArguments();
        ResultRecord record = args == null ? null : (ResultRecord) args.getParcelable(ARG_RESULT_RECORD);
        if (record != null) {
            // Removed so that a second pop() on this instance does not deliver the same result
            // again.
            args.remove(ARG_RESULT_RECORD);
            // The caller is found by the tag stored in startForResult; if it is not found in this
            // manager or is not a BaseFM, the result is dropped.
            Fragment from = fm.findFragmentByTag(args.getString(ARG_RESULT_FROM));
            if (from instanceof BaseFM) {
                ((BaseFM) from).onFragmentResult(record.requestCode, record.resultCode, record.resultBundle);
            }
        }
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        // Pops the child stack back to the entry named after that class; with
        // includeTargetFragment the named entry is popped too.
        getChildFragmentManager().popBackStack(targetFragmentClass.getName(),
                includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    public void popChild() {
        getChildFragmentManager().popBackStack();
    }

    private boolean isTopEntry(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        // Entries carry the same class name that start() uses for the tag, so this holds when the
        // top entry was added for this fragment's class.
        return count > 0 && getTag() != null && getTag().equals(fm.getBackStackEntryAt(count - 1).getName());
    }
}
