/*
 * Robolectric tests that drive the forum, picker, viewer and cloud pages by clicking their views,
 * then check what the local test server received. Each test starts a fresh server on a free port,
 * points the app at it through the hapseemate.server property, and signs in as user 5. The
 * PhoneMedia provider, registered under MediaStore's authority, decides which phone files the
 * pickers see. Static app state such as SelectPhotoActivity.selectedPhotos, DeviceRegistry.devices
 * and the CommonUtil user fields outlives a single test, so tests reset what they rely on.
 */
package com.belsato.hapseemate;

import static com.belsato.hapseemate.OldShopTest.next;
import static com.belsato.hapseemate.OldShopTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.belsato.hapseemate.activity.BigImageSeeActivity;
import com.belsato.hapseemate.activity.LifeCirclePictureDetails;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.LifeCircleBean;
import com.belsato.hapseemate.registry.DeviceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The older forum's life circle against the stand-in server: posting, a person's page, a post's details, the viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifeCircleTest {

    /** The phone's media as MediaStore lists it: the files the test puts there. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Static so that tests can fill it before a picker queries; startForum clears it so no
         * files carry over between tests.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the selection and sort order, so every listed file matches any query, in
            // insertion order.
            MatrixCursor rows = new MatrixCursor(projection);
            for (String path : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // DATA gets the full path and DISPLAY_NAME the file name; every other
                    // requested column gets the same fixed number.
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? path
                            : projection[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? new File(path).getName() : 1_700_000_000L;
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startForum() throws Exception {
        // Port 0 lets the system pick a free port; base() then gives the address the app must use.
        server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        // User 5 is the id the tests later expect as post author, follower and comment author.
        CommonUtil.userId = "5";
        CommonUtil.currentUserId = "5";
        CommonUtil.userName = "Me";
        PhoneMedia.files.clear();
        // The authority "media" is the one MediaStore uses, so the pickers' MediaStore queries
        // reach PhoneMedia.
        Robolectric.buildContentProvider(PhoneMedia.class).create("media");
    }

    @After
    public void stopForum() {
        // Resets the address and the signed-in user so later tests do not inherit this test's
        // server or identity.
        System.clearProperty("hapseemate.server");
        server.stop();
        CommonUtil.userId = "";
        CommonUtil.currentUserId = "";
        CommonUtil.userName = "";
    }

    private StandInServer.Topic topic(int userId, String content, String... images) {
        StandInServer.Topic t = new StandInServer.Topic();
        // Ids count up from 100 in creation order, so the first topic is 100 and the second 101.
        t.topicId = 100 + server.topics.size();
        t.userId = userId;
        t.content = content;
        // The day part cycles with the topic count, so consecutive topics get different creation
        // times.
        t.createTime = "2026-12-0" + (1 + server.topics.size() % 9) + " 10:00:00";
        // Each image is stored with the same string as url and imageId.
        for (String image : images) t.imageList.add(Map.of("url", image, "imageId", image));
        server.topics.add(t);
        return t;
    }

    @Test
    public void postWithAPictureFromThePhone() throws Exception {
        File picture = new File(app.getFilesDir(), "beach.png");
        // The exact bytes matter only because the upload is later compared byte for byte with what
        // the server received.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff});
        PhoneMedia.files.add(picture.getPath());
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        say.findViewById(R.id.ibtn_add).performClick();
        // Opens the add menu and picks the album entry, which starts SelectPhotoActivity from the
        // say page.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_by_xiangce).performClick();

        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, next(say)).setup().get();
        // The toast is checked right after setup, before the phone's photos have been loaded.
        assertEquals(picker.getString(R.string.select_photo_no_photo), ShadowToast.getTextOfLatestToast());
        waitFor(() -> SelectPhotoActivity.localPhotos.size() == 1);
        shadowOf(picker).clickMenuItem(R.id.action_photo);
        android.widget.GridView grid = picker.findViewById(R.id.gv_image);
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        // Child 1 of the cell marks the photo and child 0 opens the preview, as the next
        // assertions confirm.
        cell.getChildAt(1).performClick();
        cell.getChildAt(0).performClick();
        BigImageActivity preview = Robolectric.buildActivity(BigImageActivity.class, next(picker)).setup().get();
        // The preview's select item toggles: the first press empties the selection and the second
        // puts the photo back, which shows as one of the maximum in the done label.
        shadowOf(preview).clickMenuItem(R.id.action_select);
        assertTrue(SelectPhotoActivity.selectedPhotos.isEmpty());
        shadowOf(preview).clickMenuItem(R.id.action_select);
        assertEquals("(1/" + CommonUtil.maxSelectCount + ")  完成", ((TextView) preview.findViewById(R.id.tv_done)).getText().toString());
        picker.findViewById(R.id.tv_done).performClick();
        // Pressing done on the picker closes it; the result is then handed to the say page by hand
        // below.
        assertTrue(picker.isFinishing());

        // No result data is passed; the say page shows the chosen photo from the static selection,
        // one picture visible and the third slot hidden.
        shadowOf(say).receiveResult(new Intent(say, SelectPhotoActivity.class), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, say.findViewById(R.id.iv_1).getVisibility());
        assertEquals(View.GONE, say.findViewById(R.id.iv_3).getVisibility());
        ((EditText) say.findViewById(R.id.edit_content)).setText("At the beach");
        // Choosing this topic category is what makes the posted type "2".
        say.findViewById(R.id.tv_technology).performClick();
        say.findViewById(R.id.tv_send).performClick();
        waitFor(say::isFinishing);

        StandInServer.Topic posted = server.topics.get(0);
        assertEquals("At the beach", posted.content);
        assertEquals("2", posted.type);
        assertEquals(5, posted.userId);
        // The uploaded image must equal the phone file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.forumImages.get(0));
        // The last broadcast must announce the new post, carrying the topic id the server
        // assigned.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("Life Send Content", sent.getAction());
        assertEquals(posted.topicId, ((LifeCircleBean) sent.getSerializableExtra("bean")).getTopicId());
    }

    @Test
    public void postThatGetsNoReplyIsNotReportedAsPosted() throws Exception {
        SelectPhotoActivity.selectedPhotos = new ArrayList<>(); // text only
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // Set after the page is built, so the page is already open when the address stops
        // answering.
        System.setProperty("hapseemate.server", "http://127.0.0.1:1"); // nothing answers
        ((EditText) say.findViewById(R.id.edit_content)).setText("Lost?");
        say.findViewById(R.id.tv_send).performClick();
        // Waits for the toast the page shows when the send fails.
        waitFor(() -> "发送失败，请稍后重试。".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the page stays open and no new broadcast goes out, so no other screen is told
        // that a post exists.
        assertFalse(say.isFinishing());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void videoFromThePhoneShownInThePost() throws Exception {
        File video = new File(app.getFilesDir(), "trip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PhoneMedia.files.add(video.getPath());
        String[][] facts = {{"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240"}, {"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "2000"}};
        // Keys are kept as strings in the table and parsed back here, so the retriever returns a
        // 320 × 240, 2000 ms video for that path.
        for (String[] fact : facts) ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(fact[0]), fact[1]);
        // A frame at time 1_000_000 for that path, so the retriever has a picture to give for the
        // video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1_000_000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        File earlier = new File(app.getFilesDir(), "earlier.png"); // a photo picked for an earlier post
        Files.write(earlier.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        com.belsato.hapseemate.device.MediaItem photo = new com.belsato.hapseemate.device.MediaItem();
        photo.setPath(earlier.getPath());
        // A photo left in the static selection as if from an earlier post; the final upload count
        // checks that it is not sent.
        SelectPhotoActivity.selectedPhotos = new ArrayList<>(List.of(photo));
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        say.findViewById(R.id.ibtn_add).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_by_cam).performClick();

        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, next(say)).setup().get();
        waitFor(() -> SelectVideoActivity.appVideos.size() == 1);
        shadowOf(picker).clickMenuItem(R.id.action_photo);
        ListView videos = picker.findViewById(R.id.lv_album);
        ((ViewGroup) videos.getAdapter().getView(0, null, videos)).getChildAt(2).performClick();
        picker.findViewById(R.id.tv_perview).performClick();
        VideoPalyActivity player = Robolectric.buildActivity(VideoPalyActivity.class, next(picker)).setup().get();
        // The preview player must be handed the phone file's own path.
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        picker.findViewById(R.id.tv_done).performClick();
        Intent chosen = shadowOf(picker).getResultIntent();
        // isLocalVideo 1 marks the choice as a phone video.
        assertEquals(1, chosen.getIntExtra("isLocalVideo", -1));

        shadowOf(say).receiveResult(new Intent(say, SelectVideoActivity.class), Activity.RESULT_OK, chosen);
        assertEquals(View.VISIBLE, say.findViewById(R.id.iv_2).getVisibility());
        assertEquals(View.GONE, say.findViewById(R.id.iv_3).getVisibility());
        // With a video chosen, only the video slot shows and the add button hides, so nothing else
        // can be attached.
        assertEquals(View.GONE, say.findViewById(R.id.ibtn_add).getVisibility());
        ((EditText) say.findViewById(R.id.edit_content)).setText("On the trip");
        say.findViewById(R.id.tv_send).performClick();
        waitFor(say::isFinishing);
        assertEquals(1, server.forumImages.size()); // the video alone, not the earlier post's photo
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.forumImages.get(0));
    }

    @Test
    public void videoPickerDoneWithNothingChosen() throws Exception {
        File video = new File(app.getFilesDir(), "trip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        PhoneMedia.files.add(video.getPath());
        SaySayActivity say = Robolectric.buildActivity(SaySayActivity.class).setup().get();
        say.findViewById(R.id.ibtn_add).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_by_cam).performClick();
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, next(say)).setup().get();
        waitFor(() -> SelectVideoActivity.appVideos.size() == 1);
        picker.findViewById(R.id.tv_done).performClick();
        // Done with nothing chosen still returns a result; the say page must take it without
        // closing.
        shadowOf(say).receiveResult(new Intent(say, SelectVideoActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertFalse(say.isFinishing());
    }

    @Test
    public void cameraRecordingsListedAndOtherVideosSkipped() throws Exception {
        DeviceInfo camera = new DeviceInfo();
        camera.did = "CAM-REC";
        // The camera goes into the static registry so the video picker lists its folder; the
        // finally block takes it out again.
        DeviceRegistry.devices.add(camera);
        try {
            File folder = new File(CommonUtil.getVideoFolder(app, camera.did));
            // Only names made of a name, an underscore and a number, with the extension in any
            // case, count as recordings; clip.mp4 and holiday_final.mp4 do not fit.
            for (String name : new String[]{"Front_Door_1700000000000.mp4", "Yard_1700000000001.MP4", "clip.mp4", "holiday_final.mp4"}) {
                Files.write(new File(folder, name).toPath(), new byte[]{0, 0, 0, 24});
            }
            File video = new File(app.getFilesDir(), "trip.mp4");
            Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
            PhoneMedia.files.add(video.getPath());
            Robolectric.buildActivity(SelectVideoActivity.class).setup();
            waitFor(() -> SelectVideoActivity.appVideos.size() == 1); // the phone's videos come after the folders
            shadowOf(Looper.getMainLooper()).idle(); // the folder's list sorted, newest first
            assertEquals(2, SelectVideoActivity.localVideos.size());
            // Newest first: Yard's number, ending in 001, is larger than Front_Door's, ending in
            // 000.
            assertEquals("Yard", SelectVideoActivity.localVideos.get(0).getDid());
            assertEquals(1700000000000L, SelectVideoActivity.localVideos.get(1).getTime());
            // Only the last underscore splits the name from the number, so Front_Door keeps its
            // own underscore.
            assertEquals("Front_Door", SelectVideoActivity.localVideos.get(1).getDid());
        } finally {
            DeviceRegistry.devices.remove(camera);
        }
    }

    @Test
    public void personPagePagesTheirPostsAndFollows() throws Exception {
        for (int i = 0; i < 6; i++) topic(8, "post " + i, "http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png");
        // A post by someone else, which must not appear on user 8's page.
        topic(9, "someone else's");
        PersonHomeActivity home = Robolectric.buildActivity(PersonHomeActivity.class, new Intent()
                .putExtra("userId", 8).putExtra("name", "Ann").putExtra("followState", "1")).setup().get();
        ListView posts = home.findViewById(R.id.lv_info);
        // The first page holds 5 of the 6 posts, newest first, so the top row ends with "post 5".
        waitFor(() -> posts.getAdapter().getCount() == 5);
        assertTrue(((TextView) posts.getAdapter().getView(0, null, posts)).getText().toString().endsWith("post 5"));
        // Pushing past the end loads the sixth post; a second push finds nothing more and shows a
        // toast instead.
        pushUp(home.findViewById(R.id.custom_view));
        waitFor(() -> posts.getAdapter().getCount() == 6);
        pushUp(home.findViewById(R.id.custom_view));
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.tv_attention).performClick();
        // The button swaps at once, before the server has answered; the server then records that
        // user 5 follows 8.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unattention).getVisibility());
        waitFor(() -> server.follows.get("5") != null && server.follows.get("5").contains("8"));
        home.findViewById(R.id.tv_unattention).performClick();
        // Unfollowing removes 8, leaving user 5's follow set empty but still present.
        waitFor(() -> server.follows.get("5").isEmpty());

        posts.performItemClick(null, 0, 0);
        BigImageSeeActivity viewer = Robolectric.buildActivity(BigImageSeeActivity.class, next(home)).setup().get();
        TextView count = viewer.findViewById(R.id.tv_picture_number);
        // The viewer opens on the first of the post's two images and counts along as it pages.
        assertEquals("1/2", count.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", count.getText().toString());
    }

    @Test
    public void postDetailsCommentLikeShareAndDelete() throws Exception {
        StandInServer.Topic t = topic(5, "mine", "http://127.0.0.1:1/a.png");
        // A round trip through Gson copies the server topic's fields into a LifeCircleBean
        // wherever the field names match.
        LifeCircleBean bean = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(t), LifeCircleBean.class);
        // The images are set explicitly, a single picture with id 1.
        bean.setImages(new ArrayList<>(List.of(new LifeCircleBean.LifeCircleImage("http://127.0.0.1:1/a.png", "1"))));
        LifeCirclePictureDetails details = Robolectric.buildActivity(LifeCirclePictureDetails.class, new Intent()
                .putExtra("lifeCircleBean", bean).putExtra("imageList", new ArrayList<>(bean.getImageList()))).setup().get();
        ListView list = details.findViewById(R.id.lv_content);
        // Row 0 is the post itself; its child views are the action buttons used below.
        ViewGroup post = (ViewGroup) list.getAdapter().getView(0, null, list);

        post.getChildAt(4).performClick(); // comment on the post
        ((EditText) details.findViewById(R.id.et_comment)).setText("Nice");
        details.findViewById(R.id.tv_send_comment).performClick();
        waitFor(() -> t.replyList.size() == 1);
        assertEquals("Nice", t.replyList.get(0).content);
        // A comment made on the post goes to the post's author, here user 5.
        assertEquals(5, t.replyList.get(0).toUserId); // to the post's author
        // Two rows: the post and the one comment.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick(); // my own comment: not deleted, then text sent
        // The left button of the dialog keeps the comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        ((EditText) details.findViewById(R.id.et_comment)).setText("Oops");
        details.findViewById(R.id.tv_send_comment).performClick();
        // Checked right after sending, with no wait: the list still has two rows.
        assertEquals(2, list.getAdapter().getCount());

        post.getChildAt(3).performClick(); // like
        // The like reaches the server as a zan count of 1.
        waitFor(() -> t.zanCount == 1);
        post.getChildAt(5).performClick(); // share into the circle
        waitFor(() -> server.topics.size() == 2);
        assertEquals(1, t.shareCount);
        // The share makes a new topic that carries the original's images and raises its share
        // count to 1.
        assertEquals(t.imageList, server.topics.get(1).imageList);

        server.topics.remove(t); // gone meanwhile: the delete fails
        post.getChildAt(6).performClick(); // delete the post
        // The right button of the dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(() -> details.getString(R.string.host_delete_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete shows the failure text and leaves the page open.
        assertFalse(details.isFinishing());
        // With the topic back on the server, the same delete succeeds: the page closes and only
        // the shared copy remains.
        server.topics.add(0, t);
        post.getChildAt(6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(details::isFinishing);
        assertEquals(1, server.topics.size());
        assertEquals(details.getString(R.string.host_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudPictureSharedElsewhereIsCancelled() throws Exception {
        server.ossFiles.put("pics/cam1/a.jpg", new byte[]{1, 2, 3});
        BigImageReviewActivity page = Robolectric.buildActivity(BigImageReviewActivity.class,
                new Intent().putExtra("key", "pics/cam1/a.jpg")).setup().get();
        // The title is the last part of the key.
        assertEquals("a.jpg", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Waits until the loading dialog has closed, that is, until the picture has been fetched.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).clickMenuItem(R.id.action_share);
        page.findViewById(R.id.tv_twitter_share).performClick();
        assertEquals("twitter: " + page.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_qq_share).performClick();
        // Each share target reports a cancel, prefixed with its name.
        assertEquals("QQ: " + page.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudPictureThatCannotBeSavedIsStillOfferedToTwitter() throws Exception {
        server.ossFiles.put("pics/cam1/b.jpg", new byte[]{1, 2, 3});
        BigImageReviewActivity page = Robolectric.buildActivity(BigImageReviewActivity.class,
                new Intent().putExtra("key", "pics/cam1/b.jpg")).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HapSeeMate");
        // Empties the app's public picture folder so it can be deleted and replaced below.
        for (File saved : pictures.listFiles()) saved.delete();
        assertTrue(pictures.delete() && pictures.createNewFile()); // a file where the folder was: the save fails
        shadowOf(page).clickMenuItem(R.id.action_share);
        page.findViewById(R.id.tv_twitter_share).performClick();
        // Even with the save failing, the Twitter entry still reaches the point where it reports a
        // cancel.
        assertEquals("twitter: " + page.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        // Removes the blocking file so later tests can use the folder again.
        pictures.delete();
    }

    @Test
    public void cloudVideoPlaysFromItsSignedAddress() throws Exception {
        server.ossFiles.put("videos/cam1/a.mp4", new byte[]{0, 0, 0, 24});
        VideoPalyActivity player = Robolectric.buildActivity(VideoPalyActivity.class,
                new Intent().putExtra("way", "ali").putExtra("path", "videos/cam1/a.mp4")).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_view));
        waitFor(() -> view.getVideoURIString() != null);
        // A cloud path is played from the server's /oss/ address followed by the key.
        assertEquals(server.base() + "/oss/videos/cam1/a.mp4", view.getVideoURIString());
        Robolectric.buildActivity(VideoPalyActivity.class,
                new Intent().putExtra("way", "ali").putExtra("path", "videos/cam1/gone.mp4")).setup();
        // A key the server does not hold ends in a "no such file" toast.
        waitFor(() -> "no such file".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger pushing the list up past its end. */
    private static void pushUp(View view) {
        long now = SystemClock.uptimeMillis();
        // Every event shares the same time; the finger goes down at y 220.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 220, 0));
        for (int y = 200; y > 10; y -= 20) view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0)); // the list scrolls to its end
        // The finger lifts at y 10, having moved 210 pixels up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
