package com.ixrelor.ipcam.lib.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bean.Base_P2P_Api_Data;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.IoCtrl;
import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import camera.standin.StandInCamera;

/** The P2P library against the stand-in camera on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpCamManagerTest {
    private static final String DID = "ABCD-123456-EFGHI";
    private static final String PW = "123456";

    private StandInCamera camera;
    private IpCamManager manager;
    /**
     * JUnit makes a new Listener for each test, so tearDown must detach it from the singleton
     * manager, which outlives each test.
     */
    private final Listener listener = new Listener();

    static class Listener implements IpCamInterFace {
        final List<P2p_Action_Response> connects = new CopyOnWriteArrayList<>();
        final List<Ret_Cmd> cmds = new CopyOnWriteArrayList<>();
        volatile ArrayList<LanSearchData> found;

        @Override public void onLanSearch(ArrayList<LanSearchData> list) { found = list; }
        @Override public void onConnect(P2p_Action_Response r) { connects.add(r); }
        @Override public void onCmdIn(P2p_Action_Response r) { cmds.add(r.ret_CmdIn); }
        @Override public void onCmdOut(P2p_Action_Response r) { }
        @Override public void onVideo(P2p_Action_Response r) { }

        /**
         * Returns the first answer of that type in arrival order, or null. A caller expecting a
         * repeated type must clear cmds first, as login does.
         */
        Ret_Cmd cmd(int type) {
            for (Ret_Cmd c : cmds) {
                if (c.ioCtrlType[0] == type) {
                    return c;
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.setIpCamInterFace(listener);
    }

    @After
    public void tearDown() throws Exception {
        manager.removeIpCamInterFace(listener);
        manager.disConnect(DID);
        manager.removeApi(DID);
        camera.stop();
    }

    /**
     * Polls every 20 ms for up to 10 s, and each pass idles the Robolectric main looper so that
     * tasks posted to it run before the condition is checked again. On time-out an AssertionError
     * names what was awaited.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private void connect(String did) throws InterruptedException {
        manager.initP2PApi(did, new Base_P2P_Api_Data());
        manager.connect(did, PW);
        // Waits for both the manager's status and an onConnect report of DEV_CONNECTED, so a test
        // goes on only once the listener has also seen the connection.
        await("online", () -> manager.getConnectStatus(did) == IpCamManager.DEV_CONNECTED
                && listener.connects.stream().anyMatch(r -> r.ret_Connect == IpCamManager.DEV_CONNECTED));
    }

    private int login(String password) throws InterruptedException {
        listener.cmds.clear();
        manager.sendCmd(new CMD_Head(DID, 0, IoCtrl.IOCTRL_DEV_LOGIN, IoCtrl.SLOGINReq.createBuff(password.getBytes(), 0)));
        await("login answer", () -> listener.cmd(IoCtrl.IOCTRL_DEV_LOGIN) != null);
        return DataTransUtil.byteArrayToInt_Little(listener.cmd(IoCtrl.IOCTRL_DEV_LOGIN).data, 0);
    }

    @Test
    public void connectLoginAndASetIsReturnedByTheNextGet() throws Exception {
        connect(DID);
        assertEquals(0, login(PW));

        manager.sendCmd(new CMD_Head(DID, 0, 33050, AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(30, -1)));
        await("set answer", () -> listener.cmd(33051) != null);
        manager.sendCmd(new CMD_Head(DID, 0, 33048, AVIOCTRLDEFs.SMsgAVIoctrlGetVolumeReq.parseContent()));
        await("get answer", () -> listener.cmd(33049) != null);
        byte[] volume = listener.cmd(33049).data;
        assertEquals(30, DataTransUtil.byteArrayToInt_Little(volume, 0));
        assertEquals(50, DataTransUtil.byteArrayToInt_Little(volume, 4));

        // After the disconnect, sendCmd still returns true, but no second 33049 may arrive within
        // 500 ms plus a looper idle.
        manager.disConnect(DID);
        assertTrue(manager.getConnectStatus(DID) != IpCamManager.DEV_CONNECTED);
        assertTrue(manager.sendCmd(new CMD_Head(DID, 0, 33048, new byte[8])));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.cmds.stream().filter(c -> c.ioCtrlType[0] == 33049).count());
    }

    @Test
    public void wrongPasswordIsRefusedAndUnknownDeviceStaysOffline() throws Exception {
        connect(DID);
        assertEquals(1, login("wrong"));

        String unknown = "ZZZZ-000000-ZZZZZ";
        manager.initP2PApi(unknown, new Base_P2P_Api_Data());
        manager.connect(unknown, PW);
        await("offline", () -> listener.connects.stream().anyMatch(r -> unknown.equals(r.did) && r.ret_Connect == IpCamManager.DEV_DISCONNECT));
        manager.disConnect(unknown);
        manager.removeApi(unknown);
    }

    /**
     * The interface reports the decoder as ready and collects each H264Data handed to sendRawBuf.
     * useHardWayDecode(DID, 1) is called after the interface is set.
     */
    private List<H264Data> watchFrames() {
        List<H264Data> frames = new CopyOnWriteArrayList<>();
        manager.getP2pApi(DID).setFrameChangeInterface(new FrameChangeInterface() {
            @Override public boolean getflg_mediacode_init_over() { return true; }
            @Override public boolean onFrameChange(Base_P2P_Api api, int width, int height) { return true; }
            @Override public void refreshDid(String did) { }
            @Override public void sendRawBuf(Base_P2P_Api api, H264Data data) { frames.add(data); }
            @Override public void setDecodeType(int type) { }
        });
        manager.useHardWayDecode(DID, 1);
        return frames;
    }

    @Test
    public void liveWithListenAndTalkThenARecordDownloads() throws Exception {
        connect(DID);
        List<H264Data> frames = watchFrames();
        List<byte[]> pcm = new CopyOnWriteArrayList<>();
        List<Integer> saving = new CopyOnWriteArrayList<>();
        manager.setRealLiveInfoInterface(DID, new RealLiveInfoInterface() {
            @Override public void onInitMp4Res(int ret) { saving.add(ret); }
            @Override public void onUpdateFpsAndOnlines(int a, int b, int c, int d, int e) { }
            @Override public void onRecvAudioData(byte[] data) { pcm.add(data); }
        });
        manager.getP2pApi(DID).setDecodeAudioData(true, 1);
        manager.sendCmd(new CMD_Head(DID, 0, IoCtrl.IOCTRL_TYPE_LIVE_START_REQ, IoCtrl.SIoctrlStartLiveReq.createBuff(0, 0, 1)));
        manager.sendCmd(new CMD_Head(DID, 0, IoCtrl.IOCTRL_TYPE_AUDIO_START, new byte[8]));
        manager.readVideo(DID, true, (byte) 0, (byte) 0);
        manager.listen(DID, true);
        manager.speak(DID, true);
        await("live frames", () -> frames.size() >= 3);
        await("sound", () -> !pcm.isEmpty());
        await("talk", () -> camera.device(DID).talkBytes > 0);
        assertEquals(3, frames.get(0).avData.nCodecID);
        assertEquals(640, pcm.get(0).length); // 320 A-law bytes decoded to 16-bit samples
        manager.startRecode(DID, true, File.createTempFile("live", ".mp4").getPath(), 640, 360);
        int seen = frames.size();
        // Key frames come every FPS frames, so more than 3 * FPS (30) further frames means at
        // least three key frames have passed.
        await("three key frames", () -> frames.size() > seen + 3 * StandInCamera.FPS);
        assertEquals(List.of(1), saving); // saving starts once, at the first key frame, not at each
        manager.startRecode(DID, false, "", 0, 0);
        manager.speak(DID, false);
        manager.listen(DID, false);
        manager.readVideo(DID, false, (byte) 0, (byte) 0);

        File file = File.createTempFile("record", ".mp4");
        final int[] end = {-1};
        manager.setDownloadRecodeInterface(DID, new DownloadRecodeInterface() {
            @Override public void onDownloadEnd(int type, String fileName) { end[0] = type; }
            @Override public void onDownloading(int size) { }
            @Override public void onDownloadSaving() { }
        });
        manager.startDownLoad(DID, true, file.getPath());
        manager.sendCmd(new CMD_Head(DID, 0, 33068, AVIOCTRLDEFs.SIoctrlDownloadFileReq.createBuff(0, new byte[8])));
        await("download end", () -> end[0] >= 0);
        assertEquals(0, end[0]);
        assertEquals(3 * 4096, file.length());
    }

    @Test
    public void aFailedOrEarlyStoppedRecordingLeavesTheNextOneItsOwnFile() throws Exception {
        connect(DID);
        List<H264Data> frames = watchFrames();
        List<Integer> saving = new CopyOnWriteArrayList<>();
        manager.setRealLiveInfoInterface(DID, new RealLiveInfoInterface() {
            @Override public void onInitMp4Res(int ret) { saving.add(ret); }
            @Override public void onUpdateFpsAndOnlines(int a, int b, int c, int d, int e) { }
        });
        // The parent directory does not exist, so the file cannot be opened and onInitMp4Res
        // reports 0.
        manager.startRecode(DID, true, new File(System.getProperty("java.io.tmpdir"), "no-such-dir/a.mp4").getPath(), 640, 360);
        await("failure", () -> !saving.isEmpty());
        Thread.sleep(300);
        assertEquals(List.of(0), saving); // reported once, not retried in a loop
        manager.startRecode(DID, true, File.createTempFile("early", ".mp4").getPath(), 640, 360);
        Thread.sleep(300); // no video yet, so it stops before its first key frame
        manager.startRecode(DID, false, "", 0, 0);
        Thread.sleep(300);
        File next = File.createTempFile("next", ".mp4");
        manager.sendCmd(new CMD_Head(DID, 0, IoCtrl.IOCTRL_TYPE_LIVE_START_REQ, IoCtrl.SIoctrlStartLiveReq.createBuff(0, 0, 1)));
        manager.readVideo(DID, true, (byte) 0, (byte) 0);
        // Live video runs again before this recording starts, so it reaches a key frame and
        // reports 1. A non-empty file after the stop shows the data went to this path.
        manager.startRecode(DID, true, next.getPath(), 640, 360);
        await("saving", () -> saving.contains(1));
        int seen = frames.size();
        await("frames", () -> frames.size() > seen + 3);
        manager.startRecode(DID, false, "", 0, 0);
        await("the next recording in its own file", () -> next.length() > 0);
        manager.readVideo(DID, false, (byte) 0, (byte) 0);
    }

    @Test
    public void cardRecordsAreListedAndPlayedBack() throws Exception {
        connect(DID);
        List<H264Data> frames = watchFrames();
        long now = System.currentTimeMillis();
        manager.sendCmd(new CMD_Head(DID, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(0, now - 3600000, now, (byte) 0, (byte) 0)));
        await("record list", () -> listener.cmd(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) != null);
        byte[] list = listener.cmd(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP).data;
        // The answer head holds the record count at byte 8, and the records start at byte 16.
        assertEquals(3, DataTransUtil.byteArrayToInt_Little(list, 8));
        AVIOCTRLDEFs.SAvEvent first = new AVIOCTRLDEFs.SAvEvent(java.util.Arrays.copyOfRange(list, 16, 16 + AVIOCTRLDEFs.SAvEvent.getTotalSize()));
        assertTrue(first.timeDay.getTimeInMillis() > now - 3600000 && first.duration == 60);

        manager.sendCmd(new CMD_Head(DID, 0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(0, 16, 0, first.utctime)));
        manager.readPlaybackVideo(DID, true, 0);
        await("played frames and the end", () -> frames.size() >= 3 && listener.cmds.stream()
                .anyMatch(c -> c.ioCtrlType[0] == 795 && DataTransUtil.byteArrayToInt_Little(c.data, 0) == 7));
        manager.readPlaybackVideo(DID, false, 0);
    }

    @Test
    public void lanSearchFindsTheCamera() throws Exception {
        manager.lanSerch2();
        await("search result", () -> listener.found != null);
        assertNotNull(listener.found);
        assertTrue(listener.found.stream().anyMatch(d -> DID.equals(d.uuid)));
    }
}
