/*
 * Hosts a registration flow in one fragment container, starting with RegisterFragment and moving
 * between fragments through switchFragment. currentFragment records the fragment on screen, so a
 * switch to the fragment already shown does nothing. Fragments are hidden rather than removed, so
 * each keeps its state between switches. The toolbar shows a fixed title, and its navigation icon
 * closes the activity.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.fragments.zhibo.register.FirstPageFragment;
import com.belsato.hapseemate.fragments.zhibo.register.RegisterFragment;
import com.belsato.hapseemate.fragments.zhibo.register.SecondPageFragment;

public class ZhiboRegisterActivity extends BaseShareActivity implements View.OnClickListener {
    private TextView titleText;
    public Fragment currentFragment;
    public FirstPageFragment firstFragment;
    public SecondPageFragment secondFragment;
    private RegisterFragment registerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_regsiter);
        initToolbar();
        // Called after setContentView so the fragment container exists.
        showInitialFragment(savedInstanceState);
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我要当主播");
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

    /**
     * 初始化Fragment
     */
    public void showInitialFragment(Bundle savedInstanceState) {
        // On recreation the fragment manager restores fragments itself, so nothing is added and
        // currentFragment and registerFragment stay null in the new instance.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (registerFragment == null) {
                // Constructed with this activity; created once and reused if this method runs
                // again.
                registerFragment = new RegisterFragment(this);
            }
            currentFragment = registerFragment;
            ft.replace(R.id.album_fragment_content, registerFragment).commit();
        }
    }

    /**
     * 页面跳转方法
     *
     * @param from 现在的Fragment对象
     * @param to   将要跳转的Fragment对象
     */
    public void switchFragment(Fragment from, Fragment to) {

        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 先判断是否被add过
            ft.setCustomAnimations(R.anim.anim_right_to_left_in, R.anim.anim_right_to_left_out);
            if (!to.isAdded()) { // 没有添加
                // 隐藏当前的fragment，添加下一个到Activity中
                ft.hide(from).add(R.id.album_fragment_content, to).commit();
            } else // 已经添加
            {
                // 隐藏当前的fragment，显示下一个
                ft.hide(from).show(to).commit();
            }
        }
    }
}
