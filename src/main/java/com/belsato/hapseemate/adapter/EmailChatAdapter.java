/*
 * Binds LifeEmailChatActivity.EmailMessage entries into rows of time, sender and content. A
 * message whose type is "sent" is aligned to the end and shows no sender; any other type is
 * aligned to the start with its sender. setMessages replaces the whole list and redraws it.
 * Because holders are recycled, each bind sets the gravity and all three texts again.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.activity.LifeEmailChatActivity;

import java.util.List;

/**
 * The mail chat: received messages on the left with their sender, sent ones on the right.
 */
public class EmailChatAdapter extends RecyclerView.Adapter<EmailChatAdapter.Holder> {

    private final Context context;
    private List<LifeEmailChatActivity.EmailMessage> messages;

    public EmailChatAdapter(Context context, List<LifeEmailChatActivity.EmailMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<LifeEmailChatActivity.EmailMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 12, 24, 12);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LifeEmailChatActivity.EmailMessage m = messages.get(position);
        // Only the exact text "sent" counts as sent; any other value, including null, is treated
        // as received.
        boolean sent = "sent".equals(m.type);
        ((LinearLayout) holder.itemView).setGravity(sent ? Gravity.END : Gravity.START);
        // Blank for sent messages and for received ones without a sender; otherwise the sender's
        // name.
        holder.sender.setText(sent || m.sender == null ? "" : m.sender);
        holder.time.setText(m.time);
        holder.content.setText(m.content);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView time;
        final TextView content;

        Holder(LinearLayout row) {
            super(row);
            // Time is added first, so it sits above the sender and content.
            time = new TextView(row.getContext());
            sender = new TextView(row.getContext());
            content = new TextView(row.getContext());
            row.addView(time);
            row.addView(sender);
            row.addView(content);
        }
    }
}
