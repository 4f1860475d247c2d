/*
 * Shows a RecyclerView list of country names and codes taken from Friends items, and reports the
 * position of a tapped row through MyFriendItemInterface.
 */
package com.belsato.hapseemate.ui.adapter.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.own.md.old.Friends;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    protected List<Friends> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private MyFriendItemInterface myFriendItemInterface;

    public CityAdapter(Context context, List<Friends> datas) {
        this.mContext = context;
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Set this before rows are bound: onBindViewHolder adds the click listener only if the
     * interface is non-null at bind time.
     */
    public void setMyFriendItemInterface(MyFriendItemInterface myFriendItemInterface) {
        this.myFriendItemInterface = myFriendItemInterface;
    }

    public List<Friends> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the list without notifying the view, and returns this so a call such as
     * notifyDataSetChanged can be chained.
     */
    public CityAdapter setDatas(List<Friends> datas) {
        this.mDatas = datas;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row's layout params come from the
        // RecyclerView.
        return new ViewHolder(mInflater.inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        if (mDatas != null && mDatas.get(position) != null) {

            Friends friends = mDatas.get(position);
            viewHolder.tv_country_name.setText(friends.getCountryname());
            viewHolder.tv_country_code.setText(friends.getCountrycode());

            if (myFriendItemInterface != null) {
                viewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time; a row that moves without
                        // being rebound reports its old index.
                        myFriendItemInterface.itemClick(position);
                    }
                });

            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }


    public interface MyFriendItemInterface {
        public void itemClick(int Position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView tv_country_code;
        TextView tv_country_name;
        View content;

        public ViewHolder(View view) {
            super(view);

            tv_country_name = view.findViewById(R.id.tv_country_name);
            tv_country_code = view.findViewById(R.id.tv_country_code);
            content = view.findViewById(R.id.content);
        }
    }
}
