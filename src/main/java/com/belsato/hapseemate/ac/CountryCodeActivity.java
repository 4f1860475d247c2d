/*
 * Shows a list of countries built from string arrays in Util, with a side index bar and sticky
 * group headers, and returns the tapped country to the caller as the activity result. onCreate
 * creates the RecyclerView, adapter, decoration and index bar around the one shared mDatas list,
 * fills that list from the array for the current language, then hands it to each of them.
 * itemClick packs the chosen entry into a result intent and finishes.
 */
package com.belsato.hapseemate.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.old.CityAdapter;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.index.IndexBar;
import com.belsato.hapseemate.ui.old.index.SuspensionDecoration;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.old.Friends;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家
 */
public class CountryCodeActivity extends AppCompatActivity implements CityAdapter.MyFriendItemInterface {

    private static final String INDEX_STRING_TOP = "";
    private RecyclerView mRv;
    private LinearLayoutManager mManager;

    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    /**
     * The one list shared by the adapter, the decoration and the index bar. It is filled only
     * after those objects are created, so onCreate passes it to each of them again once it is
     * full.
     */
    private final ArrayList<Friends> mDatas = new ArrayList<>();
    private View mViewNeedOffset;
    private EditText et_search_friend;
    private InputMethodManager imm;
    private TextView tv_search_friend;
    private ProgressDialogMesg dialogMesg;
    private static final int REQ_GET_FRIENDS = 0x00;
    private static final int REQ_DEL_FRIENDS = 0x01;
    private SwipeDelMenuAdapter mAdapter;
    private static final String TAG = "CountryCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        TitleView acCountryTitle = findViewById(R.id.acCountryTitle);
        acCountryTitle.onData(R.string.login_region);
        acCountryTitle.onBack(this);

        mRv = (RecyclerView) findViewById(R.id.rv);
        mManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(mManager);

        mAdapter = new SwipeDelMenuAdapter(this, mDatas);
        mAdapter.setMyFriendItemInterface(this);
        mRv.setAdapter(mAdapter);

        mDecoration = new SuspensionDecoration(this, mDatas);
        mRv.addItemDecoration(mDecoration);

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);//IndexBar
        // In the Chinese locale, each entry of Util.countrys must split on "-" into at least three
        // parts, and the third part is the displayed name. Otherwise the name comes from
        // Util.countrysen at the same index. That array must therefore be at least as long as
        // Util.countrys_en, or the loop throws.
        boolean china = LanguageBox.isChina();
        if (china) {
            for (int i = 0; i < Util.countrys.length; i++) {
                String[] split = Util.countrys[i].split("-");
                Friends friends = new Friends(split[0], split[1], china ? split[2] : Util.countrysen[i]);
                mDatas.add(friends);
            }
        } else {
            for (int i = 0; i < Util.countrys_en.length; i++) {
                String[] split = Util.countrys_en[i].split("-");
                Friends friends = new Friends(split[0], split[1], china ? split[2] : Util.countrysen[i]);
                mDatas.add(friends);
            }
        }

        // The adapter already holds mDatas from its constructor, so this refresh is what makes the
        // rows appear now that the list is filled.
        mAdapter.setDatas(mDatas);
        mAdapter.notifyDataSetChanged();
        // The index bar gets the hint view, the layout manager and the filled list before
        // invalidate redraws it against that list.
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(true)
                .setmLayoutManager(mManager)
                .setmSourceDatas(mDatas)
                .invalidate();
        mDecoration.setmDatas(mDatas);
    }

    @Override
    public void itemClick(int position) {
        // The position indexes mDatas directly. This is valid because the adapter was built on
        // this same list.
        Friends s = mDatas.get(position);
        Intent it = new Intent();
        // The caller reads the chosen entry back under the key "country".
        it.putExtra("country", s);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_GET_FRIENDS && resultCode == RESULT_OK) {

        } else if (requestCode == REQ_DEL_FRIENDS && resultCode == RESULT_OK) {
            if (data != null) {
                data.getBooleanExtra("isRefresh", false);
            }
        }
    }

    /**
     * Changes only the row layout, to item_city_swipe. Row binding is left to CityAdapter.
     */
    private class SwipeDelMenuAdapter extends CityAdapter {
        public SwipeDelMenuAdapter(Context context, List<Friends> mDatas) {
            super(context, mDatas);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot lets the RecyclerView attach the row itself.
            return new ViewHolder(mInflater.inflate(R.layout.item_city_swipe, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
        }
    }
}
