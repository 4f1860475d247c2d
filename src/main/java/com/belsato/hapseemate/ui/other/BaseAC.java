package com.belsato.hapseemate.ui.other;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment;

import java.util.List;

/**
 * Base of the app's screens. onCreate(Bundle) calls onCreate(), where the screen sets its layout,
 * then onData(state) and onData(). It holds the screen's fragments in the support FragmentManager:
 * each fragment loaded or started is one back-stack entry named by its class that hides the one it
 * covers in its container (popping it shows that one again), and back goes to the
 * shown fragment first, then pops one entry, then leaves the screen with the last one.
 */
public abstract class BaseAC extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
        onData(savedInstanceState);
        onData();
    }

    protected abstract void onCreate();

    protected void onData(@Nullable Bundle savedInstanceState) {
    }

    protected void onData() {
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == containerId && !f.isHidden()) {
                ft.hide(f);
            }
        }
        ft.add(containerId, (Fragment) toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Adds every fragment to the container (none in the back stack) and shows only the one at
     * showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null) {
            ft.hide((Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public void onBackPressed() {
        Fragment active = getActiveFragment(getSupportFragmentManager());
        if (active instanceof ISupportFragment && ((ISupportFragment) active).onBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Pops the top fragment while more than one is stacked, else closes the screen.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            Fragment active = getActiveFragment(fm);
            if (active instanceof BaseFM && active.getFragmentManager() == fm) {
                ((BaseFM) active).pop();
            } else {
                fm.popBackStack();
            }
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * The last added fragment that is shown, looked up through the shown children as well.
     */
    static Fragment getActiveFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                Fragment child = getActiveFragment(f.getChildFragmentManager());
                return child != null ? child : f;
            }
        }
        return null;
    }
}
