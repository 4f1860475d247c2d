package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.wxapi.WXPayEntryActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.pppp_api.PPCS_APIs;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import camera.standin.StandInCamera;
import server.StandInServer;

/** Cloud storage entry, plans page, payment hand-off and recording switch, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class CloudStorageTest {
    private static final String DID = "CLST-123456-ABCDE";
    private static final String PW = "123456";
    private StandInCamera camera;
    private StandInServer server;
    /**
     * The access root as it was before setUp, put back in tearDown.
     */
    private String accessRoot;
    private final String userRoot = Power.Url.getUSER_ROOT();
    private IpCamManager manager;
    /**
     * The account's camera entry the cloud screens read; its online and cloudSwitch fields are set
     * directly by the tests.
     */
    private CameraMate mate;
    /**
     * Every page built by open or openWeb, destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, PW).start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = new StandInServer().start(0);
        accessRoot = Power.Url.getACCESS_ROOT();
        Power.Url.setACCESS_ROOT(server.base());
        StandInServer.User user = new StandInServer.User();
        user.id = 7;
        user.email = "cloud@mail.example.com";
        user.token = "cloud-token";
        server.users.put(user.email, user);
        // The token the app sends; the plans URL is expected to carry it as token=cloud-token.
        PreferBox.putString("token", user.token);
        OWN.own().setUserID(user.id);

        manager = IpCamManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        mate = new CameraMate(DID, PW, "Door");
        // "03" is the device type the storage page is expected to receive as deviceType.
        mate.dev_type = "03";
        OWN.own().getCameras().add(mate);
        manager.initP2PApi(DID, new Base_P2P_Api_Data());
        manager.connect(DID, PW);
        // Waits for the P2P login, then gives the manager's callbacks time and runs what they
        // posted on the main looper, so no page opens mid-login.
        RealACTest.await("online", () -> manager.getConnectStatus(DID) == IpCamManager.DEV_CONNECTED);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        mate.online = 2; // as the device list leaves it after the login, with the account's switch
        mate.cloudSwitch = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Pages go first, so they let go of the manager before the did is disconnected below.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        Power.Url.setACCESS_ROOT(accessRoot);
        Power.Url.setUSER_ROOT(userRoot);
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        server.stop();
        camera.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The cloud pages are opened with only the did as extra.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("did", DID));
    }

    /** A cloud web screen; its web pages load and report it. */
    private <T extends Activity> T openWeb(Class<T> screen, Intent intent) {
        // create() only, so the WebView exists but the page has not started yet.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        opened.add(controller);
        // Fires the WebViewClient's page-started and page-finished callbacks as for a successful
        // load, before start and resume run, so the page sees its web content as loaded.
        shadowOf((WebView) controller.get().findViewById(R.id.web_pay)).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume().visible();
        // Runs the work the load callbacks and resume posted before the page is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The plans page as the cloud entry opens it. */
    private CloudStorageActivity openPlans() {
        return openWeb(CloudStorageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CloudStorageActivity.class)
                .putExtra("did", DID).putExtra("deviceType", "03"));
    }

    private static void assertOpensStorageFor(Activity from) {
        // Takes the next started intent off Robolectric's record, so a later call returns the one
        // after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CloudStorageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DID, next.getStringExtra("did"));
        assertEquals("03", next.getStringExtra("deviceType"));
    }

    @Test
    public void cloudEntryAsksTheCameraThenOpensTheStoragePage() throws Exception {
        CloudJumpActivity jump = open(CloudJumpActivity.class);
        // The entry page finishes once the camera answers its device-info request; only then is
        // the storage page's intent checked.
        RealACTest.await("device info answered", jump::isFinishing);
        assertOpensStorageFor(jump);
    }

    @Test
    public void anOfflineOrUpdatingCameraGetsTheMessageAndNoStoragePage() throws Exception {
        // An offline camera: the entry finishes at once with the check_device_online_tip toast,
        // without waiting for the camera.
        mate.online = 0;
        CloudJumpActivity jump = open(CloudJumpActivity.class);
        assertTrue(jump.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(jump.getString(R.string.check_device_online_tip), R.id.tv_toast_mesg));
        assertNull(shadowOf(jump).getNextStartedActivity());

        mate.online = 2;
        // A preference keyed by the did plus "updating"; with it set the entry answers with the
        // camera_updataing_hint dialog instead of opening the storage page.
        PreferBox.putBoolean(DID + "updating", true);
        CloudJumpActivity updating = open(CloudJumpActivity.class);
        RealACTest.await("device info answered", updating::isFinishing);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg);
        assertEquals(updating.getString(R.string.camera_updataing_hint), tip.getText().toString());
        assertNull(shadowOf(updating).getNextStartedActivity());
    }

    @Test
    public void cloudChoiceOpensTheStoragePageForCurrentFirmwareOnly() throws Exception {
        CloudSelectActivity select = open(CloudSelectActivity.class);
        // The select page shows a waiting dialog until the camera's device info arrives.
        RealACTest.await("device info answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        select.findViewById(R.id.ll_cloud_service).performClick();
        assertOpensStorageFor(select);

        camera.device(DID).firmware = new short[]{18, 0, 200}; // a chip whose firmware below 287 lacks cloud storage
        CloudSelectActivity old = open(CloudSelectActivity.class);
        RealACTest.await("device info answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        old.findViewById(R.id.ll_cloud_service).performClick();
        assertNull(shadowOf(old).getNextStartedActivity());
        // For the old firmware a dialog stays up and nothing is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void plansPageHandsPayPalPaymentOverAndTheUnpaidResultIsShown() throws Exception {
        CloudStorageActivity plans = openPlans();
        WebView web = plans.findViewById(R.id.web_pay);
        String url = shadowOf(web).getLastLoadedUrl();
        // The plans URL carries the signed-in token, the did, the device type, the package name as
        // appkey and isShare=0.
        assertTrue(url, url.startsWith(server.base() + "/cloud/buy?token=cloud-token&did="));
        assertTrue(url, url.endsWith("&devType=03&appkey=" + plans.getPackageName() + "&isShare=0"));

        String payUrl = server.base() + "/cloud/buy?pay=paypal";
        ((CloudStorageActivity.JsObject) shadowOf(web).getJavascriptInterface("webkit")).paypalNative(payUrl);
        // paypalNative starts the PayPal pay page with the URL under palpay_url.
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(CloudStoragePalpayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(payUrl, next.getStringExtra("palpay_url"));

        // Opened with the very intent the plans page started.
        CloudStoragePalpayActivity pay = openWeb(CloudStoragePalpayActivity.class, next);
        WebView payWeb = pay.findViewById(R.id.web_pay);
        assertEquals(payUrl, shadowOf(payWeb).getLastLoadedUrl());
        // the stand-in's pay page reports the order as not paid
        ((CloudStoragePalpayActivity.JsObject) shadowOf(payWeb).getJavascriptInterface("webkit")).paypalSusNative("2");
        // Result "2" finishes the pay page with the payment_failure toast and leaves cloudSwitch
        // at 0.
        assertTrue(pay.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(pay.getString(R.string.payment_failure), R.id.tv_toast_mesg));
        assertEquals(0, mate.cloudSwitch);
    }

    @Test
    public void aPageFromAnotherHostCannotUseTheCloudBridge() {
        WebView web = openPlans().findViewById(R.id.web_pay);
        // A page from another host is loaded into the same WebView; getSuitOk called afterwards
        // must not turn cloud recording on.
        web.loadUrl("http://other.example/offer");
        shadowOf(Looper.getMainLooper()).idle();
        ((CloudStorageActivity.JsObject) shadowOf(web).getJavascriptInterface("webkit")).getSuitOk();
        assertEquals(0, mate.cloudSwitch);
    }

    @Test
    public void aSiteThePayPageLinksToCannotUseThePayBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoragePalpayActivity.class).putExtra("did", DID)
                .putExtra("palpay_url", server.base() + "/cloud/buy?pay=paypal").putExtra("deviceType", "03");
        CloudStoragePalpayActivity pay = openWeb(CloudStoragePalpayActivity.class, intent);
        WebView web = pay.findViewById(R.id.web_pay);
        // Calls the client directly, as a link on the pay page would, to move the WebView to
        // another host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/offer");
        shadowOf(Looper.getMainLooper()).idle();
        CloudStoragePalpayActivity.JsObject bridge = (CloudStoragePalpayActivity.JsObject) shadowOf(web).getJavascriptInterface("webkit");
        // Both bridge calls come after the foreign navigation; neither may change cloudSwitch or
        // finish the page.
        bridge.getSuitOk();
        bridge.paypalSusNative("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mate.cloudSwitch);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPayResultThatIsNotPaidIsReportedAsAFailure() {
        PayResp resp = new PayResp();
        // A cancelled payment, which the entry page must report as a failure.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // the pay app hands its answer back as the SDK sends it
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        // Robolectric records the start instead of running it, so the WeChat entry page is opened
        // from the application's next started intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        WXPayEntryActivity result = open(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(result.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(result.getString(R.string.payment_failure), R.id.tv_toast_mesg));
    }

    @Test
    public void cloudRecordingSwitchIsSetOnTheCameraAndTheAccountAndReadBack() throws Exception {
        StandInServer.Dev dev = MainACTest.addDevice(server, DID, "Door");
        CloudRecordActivity ac = open(CloudRecordActivity.class);
        SwitchButton on = ac.findViewById(R.id.st_tracker);
        assertFalse(on.isChecked());
        on.setChecked(true);
        String done = ac.getString(R.string.host_setting_success);
        // Waits for the server's recordSwitch to become 1 and the host_setting_success toast; the
        // camera's body under 39203 is then read as a little-endian int from byte 0.
        RealACTest.await("server answered", () -> dev.recordSwitch == 1 && ShadowToast.showedCustomToast(done, R.id.tv_toast_mesg));
        RealACTest.await("camera set", () -> camera.device(DID).settings.get(39203) != null);
        assertEquals(1, DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(39203), 0));
        // The local entry follows once both the server and the camera have answered.
        assertEquals(1, mate.cloudSwitch);
        on.setChecked(false);
        RealACTest.await("switched off", () -> dev.recordSwitch == 0
                && DataTransUtil.byteArrayToInt_Little(camera.device(DID).settings.get(39203), 0) == 0);

        // the app starts again: the account's device list brings the switch (off; a new device's is on) to the screen
        manager.disConnect(DID);
        manager.removeApi(DID);
        OWN.own().getCameras().clear();
        Power.Url.setUSER_ROOT(server.base());
        // Not built through open, so it is closed here with MainACTest.close.
        ActivityController<MainBaseAC> main = Robolectric.buildActivity(MainBaseAC.class).setup();
        RealACTest.await("device list", () -> OWN.own().getHost(DID) != null);
        // The camera entry is rebuilt from the account's list, and the fresh screen must show the
        // switch off.
        assertFalse(((SwitchButton) open(CloudRecordActivity.class).findViewById(R.id.st_tracker)).isChecked());
        MainACTest.close(main);
    }

    @Test
    public void aSwitchTheServerRefusesIsTurnedBack() throws Exception {
        CloudRecordActivity ac = open(CloudRecordActivity.class); // the device is not on the account
        SwitchButton on = ac.findViewById(R.id.st_tracker);
        on.setChecked(true);
        RealACTest.await("refused", () -> ShadowToast.showedCustomToast("no such device", R.id.tv_toast_mesg));
        // The refused switch turns back off and cloudSwitch stays 0.
        assertFalse(on.isChecked());
        assertEquals(0, mate.cloudSwitch);
    }

    @Test
    public void aSwitchTurnedBackStillSetsTheCameraTheNextTime() throws Exception {
        CloudRecordActivity ac = open(CloudRecordActivity.class); // the device is not on the account yet
        SwitchButton on = ac.findViewById(R.id.st_tracker);
        on.setChecked(true);
        // The refused attempt still reached the camera; its body is removed so the last await sees
        // only the next send.
        RealACTest.await("refused", () -> !on.isChecked() && camera.device(DID).settings.get(39203) != null);
        camera.device(DID).settings.remove(39203);
        // With the device now on the account, the second switch on is accepted by the server and
        // sent to the camera again.
        StandInServer.Dev dev = MainACTest.addDevice(server, DID, "Door");
        on.setChecked(true);
        RealACTest.await("server answered", () -> dev.recordSwitch == 1);
        RealACTest.await("camera set", () -> camera.device(DID).settings.get(39203) != null);
    }
}
