/*
 * Lays out a post's detail page as a list whose first row is the post itself and whose other rows
 * are its replies. Position p > 0 maps to reply index p - 1. The post row stacks the writer, the
 * content, one tappable URL line per image, and like, comment and share entries. A delete entry is
 * added only when the post's user id matches CommonUtil.userId. All taps go through a
 * CircleActionListener, and while none is set, taps do nothing. updateData swaps the post, but the
 * image list stays the one given to the constructor.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.LifeCircleBean;

import java.util.List;

/**
 * A post's detail: row 0 is the post (writer, text, images, likes, share, delete for one's own
 * post), the other rows its comments; a tap on a comment replies to it or, for one's own, asks to
 * delete it.
 */
public class CircleCommentAdapter extends BaseAdapter {

    /**
     * onReplyClick's flag is 0 for a new comment on the post, with position 0, and 1 for a tap on
     * an existing reply, with its index in the reply list.
     */
    public interface CircleActionListener {
        void onReplyClick(int position, LifeCircleBean lifeCircleBean, int flag);

        void onLikeClick(LifeCircleBean lifeCircleBean);

        void onShareClick(LifeCircleBean lifeCircleBean);

        void onCircleUserClick(LifeCircleBean lifeCircleBean);

        void hideSoftKey(View view);

        void onDeleteClick(LifeCircleBean lifeCircleBean);

        void onImageClick(int position, LifeCircleBean lifeCircleBean, List<LifeCircleBean.LifeCircleImage> imageList, String imageId);
    }

    private final Context context;
    /**
     * Replaced by updateData, unlike images, which keeps the list passed to the constructor.
     */
    private LifeCircleBean bean;
    private final List<LifeCircleBean.LifeCircleImage> images;
    private CircleActionListener listener;

    public CircleCommentAdapter(Context context, LifeCircleBean bean, List<LifeCircleBean.LifeCircleImage> images) {
        this.context = context;
        this.bean = bean;
        this.images = images;
    }

    public void setOnCircleActionListener(CircleActionListener listener) {
        this.listener = listener;
    }

    public void updateData(LifeCircleBean bean) {
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A post with 3 replies gives 4 rows; with no replies there is still 1 row, the post.
        return 1 + bean.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the post bean; any other position returns the CircleComment at
        // position - 1.
        return position == 0 ? bean : bean.getReplyList().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position > 0) {
            LifeCircleBean.CircleComment comment = bean.getReplyList().get(position - 1);
            // With a target user the line reads "A @B: hi"; without one it reads "A: hi".
            TextView row = text(comment.getUserName() + (comment.getToUserName() == null ? "" : " @" + comment.getToUserName())
                    + ": " + comment.getContent());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends position - 1, the index within the reply list, with flag 1.
                    if (listener != null) listener.onReplyClick(position - 1, bean, 1);
                }
            });
            return row;
        }
        LinearLayout post = new LinearLayout(context);
        post.setOrientation(LinearLayout.VERTICAL);
        TextView user = text(bean.getUserName());
        post.addView(user);
        post.addView(text(bean.getContent()));
        for (final LifeCircleBean.LifeCircleImage image : images) {
            TextView link = text(image.getUrl());
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is found with indexOf, so if the same image object appears twice,
                    // the first position is reported.
                    if (listener != null) listener.onImageClick(images.indexOf(image), bean, images, image.getImageId());
                }
            });
            post.addView(link);
        }
        TextView like = text(context.getString(R.string.old_like) + " " + bean.getZanCount());
        TextView comment = text(context.getString(R.string.write_comment));
        TextView share = text(context.getString(R.string.lt_action_share));
        post.addView(like);
        post.addView(comment);
        post.addView(share);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // Dispatch is by view identity; user, like, comment and share are matched first,
                // so only the delete view reaches the final branch.
                if (v == like) listener.onLikeClick(bean);
                else if (v == comment) listener.onReplyClick(0, bean, 0);
                else if (v == share) listener.onShareClick(bean);
                else if (v == user) listener.onCircleUserClick(bean);
                else listener.onDeleteClick(bean);
            }
        };
        user.setOnClickListener(click);
        like.setOnClickListener(click);
        comment.setOnClickListener(click);
        share.setOnClickListener(click);
        // The user id is turned into text before the equals comparison; when it differs, no delete
        // entry is built.
        if (String.valueOf(bean.getUserId()).equals(CommonUtil.userId)) {
            TextView delete = text(context.getString(R.string.host_delete));
            delete.setOnClickListener(click);
            post.addView(delete);
        }
        return post;
    }

    private TextView text(String s) {
        TextView t = new TextView(context);
        t.setPadding(24, 12, 24, 12);
        t.setText(s);
        return t;
    }
}
