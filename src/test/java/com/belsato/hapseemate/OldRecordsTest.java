/*
 * Robolectric tests that extend OldCameraCase and use its camera, DID, start() and open() to
 * launch the older record pages against a simulated device. Each test clicks through a page and
 * then polls with OldShopTest.waitFor. Polling ends when camera.device(DID) has recorded a command
 * under its numeric code in received or settings, or when the registry reaches an expected state.
 * day() finds a calendar cell by its text. answerPasswordDialog() fills in and confirms whichever
 * dialog was shown last.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsato.hapseemate.model.AlarmItem;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.ui.MyCalendar;
import com.belsato.own.box.DataTransUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older reminder and device-log pages, events, record days, record mode and both record players, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldRecordsTest extends OldCameraCase {

    @Test
    public void remindersListedAndOneSwitchedOn() {
        // Started with an empty intent; the reminder list always holds ten rows.
        PlayAlarmActivity alarms = start(PlayAlarmActivity.class, new Intent());
        ListView rows = alarms.findViewById(R.id.lv_alarm);
        assertEquals(10, rows.getAdapter().getCount());
        // With a null convertView the adapter builds a new row, and that row is the CheckBox
        // itself; checking it must write "1" into the item's state.
        CheckBox first = (CheckBox) rows.getAdapter().getView(0, null, rows);
        first.setChecked(true);
        assertEquals("1", ((AlarmItem) rows.getAdapter().getItem(0)).state);

        HostLogActivity log = start(HostLogActivity.class, open(HostLogActivity.class));
        // The title is compared against the literal text the page sets.
        assertEquals("设备记录", ((TextView) log.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The day cell showing day in the calendar the page holds. */
    private static View day(SelectDayActivity page, int day) {
        // The calendar is taken to be the last child of R.id.ll; cells are matched by their text,
        // and the first match in row order wins.
        ViewGroup weeks = page.findViewById(R.id.ll);
        MyCalendar calendar = (MyCalendar) weeks.getChildAt(weeks.getChildCount() - 1);
        for (int w = 0; w < calendar.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(w);
            for (int d = 0; d < week.getChildCount(); d++) {
                if (String.valueOf(day).equals(((TextView) week.getChildAt(d)).getText().toString())) {
                    return week.getChildAt(d);
                }
            }
        }
        // No match returns null, so the calling test fails with a NullPointerException.
        return null;
    }

    @Test
    public void recordDaysOfTheMonthBeforeAskedAndOneChosen() throws Exception {
        SelectDayActivity page = start(SelectDayActivity.class, open(SelectDayActivity.class));
        day(page, 1).performClick(); // this month's flags are not known yet: no records
        // No records means no result is set and the page stays open.
        assertTrue(!page.isFinishing());

        page.findViewById(R.id.ibtn_preview_month).performClick();
        // Moving to the previous month makes the page ask the camera; day 1 turning red marks it
        // as a day with records.
        OldShopTest.waitFor(() -> ((TextView) day(page, 1)).getCurrentTextColor() == android.graphics.Color.RED);
        // The expected date is the year and month fields joined as shown on screen, with "-01"
        // appended for the first day.
        String month = ((TextView) page.findViewById(R.id.tv_year)).getText() + "" + ((TextView) page.findViewById(R.id.tv_month)).getText();
        day(page, 1).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(month + "-01", shadowOf(page).getResultIntent().getStringExtra("date"));
    }

    /** The password dialog a screen shows for a wrong password: the new one typed and confirmed. */
    private static void answerPasswordDialog(String password) {
        // A dialog must already be showing; otherwise this is null and the next line throws.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_some)).setText(password);
        // tv_right is the confirm button of the dialog.
        ask.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void recordDaysAfterAWrongPasswordSendTheNewOneToTheCamera() throws Exception {
        camera.device(DID).password = "654321"; // changed on the camera
        DeviceRegistry.getDevice(DID).status = 3; // as after the old one was refused
        SelectDayActivity page = start(SelectDayActivity.class, open(SelectDayActivity.class));
        page.findViewById(R.id.ibtn_preview_month).performClick();
        answerPasswordDialog("654321");
        // The new password reaches the camera as command 16; only its first six bytes are read as
        // text, so the password must be six single-byte characters.
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(16));
        assertEquals("654321", new String(camera.device(DID).received.get(16), 0, 6));
        // The device status returns to 2 once the camera accepts the new password.
        OldShopTest.waitFor(() -> DeviceRegistry.getDevice(DID).status == 2);
    }

    @Test
    public void eventsAfterAWrongPasswordSendTheNewOneToTheCamera() throws Exception {
        camera.device(DID).password = "654321"; // changed on the camera
        // The event list reads connectState, not status, so this page uses a different field for
        // the refusal.
        DeviceRegistry.getDevice(DID).connectState = 3; // as after the old one was refused
        start(EventList00Activity.class, open(EventList00Activity.class));
        answerPasswordDialog("654321");
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(16));
        assertEquals("654321", new String(camera.device(DID).received.get(16), 0, 6));
        OldShopTest.waitFor(() -> DeviceRegistry.getDevice(DID).connectState == 2);
    }

    @Test
    public void eventsListedByTheCameraAndOnePlayed() throws Exception {
        EventList00Activity events = start(EventList00Activity.class, open(EventList00Activity.class));
        ListView rows = events.findViewById(R.id.ls_event);
        // The event count is static, so the wait holds until the camera's three events have
        // loaded.
        OldShopTest.waitFor(() -> EventList00Activity.getEventCount() == 3);
        // the layout's list is the load-more list the current event list shares: its footer row stays, hidden
        assertEquals(1, rows.getFooterViewsCount());
        // Three events plus the footer row give an adapter count of 4, and the footer sits at
        // position 3.
        assertEquals(3 + 1, rows.getAdapter().getCount());
        assertEquals(View.GONE, rows.getAdapter().getView(3, null, rows).getVisibility());

        rows.getAdapter().getView(0, null, rows).performClick();
        // Robolectric does not launch the started activity itself, so its intent is taken and
        // started by hand.
        PlayRecordActivity player = start(PlayRecordActivity.class, shadowOf(events).getNextStartedActivity());
        // Playback has started once the camera records a non-negative playback offset.
        OldShopTest.waitFor(() -> camera.device(DID).playbackOffset >= 0);
        player.findViewById(R.id.ibtn_left).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEventPlayedByTheSecondPlayerPausedAndStopped() throws Exception {
        EventList00Activity events = start(EventList00Activity.class, open(EventList00Activity.class));
        ListView rows = events.findViewById(R.id.ls_event);
        OldShopTest.waitFor(() -> EventList00Activity.getEventCount() == 3);
        rows.getAdapter().getView(1, null, rows).performClick();
        // The intent aimed at the first player is re-targeted to PlayRecord00Activity, so both
        // players read the same extras.
        Intent play = shadowOf(events).getNextStartedActivity().setClass(events, PlayRecord00Activity.class);
        PlayRecord00Activity player = start(PlayRecord00Activity.class, play);
        OldShopTest.waitFor(() -> camera.device(DID).playbackOffset >= 0);

        player.findViewById(R.id.tv_play_pause).performClick();
        // After pause, the little-endian int at byte 4 of command 794 is 0; after back it is 1.
        OldShopTest.waitFor(() -> DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(794), 4) == 0);
        TextView state = player.findViewById(R.id.tv_play_pause);
        // The button label switches to the play text once the pause is confirmed.
        OldShopTest.waitFor(() -> player.getString(R.string.play).equals(state.getText().toString()));
        player.findViewById(R.id.ibtn_left).performClick(); // back: the camera is told to stop
        assertTrue(player.isFinishing());
        OldShopTest.waitFor(() -> DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(794), 4) == 1);
    }

    @Test
    public void recordModeOfTheHostsCameraReadAndSaved() throws Exception {
        // online, the registry asked the camera for its channels: it reports itself on channel 0
        OldShopTest.waitFor(() -> DeviceRegistry.getDevice(DID).getHostList().size() == 1);
        RecodeDateActivity page = start(RecodeDateActivity.class, open(RecodeDateActivity.class));
        // The page title shows the camera's name.
        assertEquals(camera.device(DID).name, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        page.findViewById(R.id.btn_tab2).performClick();
        OldShopTest.waitFor(() -> camera.device(DID).received.containsKey(786));
        // Command 786 asks for channel 0, read as a little-endian int at byte 0.
        assertEquals(0, DataTransUtil.byteArrayToInt_Little(camera.device(DID).received.get(786), 0));
        ((RadioButton) page.findViewById(2)).setChecked(true); // all the time
        shadowOf(page).clickMenuItem(R.id.action_ok);
        // Saving with radio button id 2 stores 1 in the int at byte 4 of setting 784.
        OldShopTest.waitFor(() -> camera.device(DID).settings.containsKey(784));
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(784), 4));
    }
}
