/*
 * Builds EmailActivity and LifeEmailChatActivity on a plain Application and checks that the list's
 * first row opens the chat, and that sending adds a trimmed message while blank input adds
 * nothing.
 */
package com.belsato.hapseemate.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older assistant mail: the list opens the chat, the chat shows what is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldMailTest {

    @Test
    public void mailListOpensChat() {
        EmailActivity list = Robolectric.buildActivity(EmailActivity.class).setup().get();
        RecyclerView mails = list.findViewById(R.id.recycler_view);
        // The list starts with five mails.
        assertEquals(5, mails.getAdapter().getItemCount());
        // Measure and layout make the RecyclerView create its rows; without them there is no
        // holder at position 0 to click.
        mails.measure(0, 0);
        mails.layout(0, 0, 1000, 2000);
        mails.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LifeEmailChatActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sentMessageJoinsTheChat() {
        LifeEmailChatActivity chat = Robolectric.buildActivity(LifeEmailChatActivity.class).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        // The chat starts with six messages; sending " hello " adds a seventh, trimmed to "hello",
        // with type "sent".
        assertEquals(6, messages.getAdapter().getItemCount());
        ((EditText) chat.findViewById(R.id.edt_input_content)).setText(" hello ");
        ((TextView) chat.findViewById(R.id.tv_send_message)).performClick();
        assertEquals(7, messages.getAdapter().getItemCount());
        assertEquals("hello", chat.messages.get(6).content);
        assertEquals("sent", chat.messages.get(6).type);
        ((EditText) chat.findViewById(R.id.edt_input_content)).setText("  ");
        ((TextView) chat.findViewById(R.id.tv_send_message)).performClick();
        assertEquals(7, messages.getAdapter().getItemCount()); // nothing blank is sent
    }
}
