package com.belsato.hapseemate.ac.add;

import static com.belsato.hapseemate.ac.add.QrPairingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.NetActivity;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.p2p.pppp_api.PPCS_APIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import camera.standin.StandInCamera;
import server.StandInServer;

/** Scanning a device's QR code from a picture: a 4G device's code adds it by its did; a picture without a code gets the app's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ScanAddTest {
    private static final String DID = "SCAN-123456-ABCDE";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInCamera camera;
    private StandInServer server;
    private String userRoot;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(0).addDevice(DID, "4g-key").start();
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        server = new StandInServer().start(0);
        StandInServer.User user = new StandInServer.User();
        user.id = 5;
        user.email = "scan@mail.example.com";
        user.token = "scan-token";
        server.users.put(user.email, user);
        PreferBox.putString("token", user.token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        userRoot = Power.Url.getUSER_ROOT();
        Power.Url.setUSER_ROOT(server.base());
    }

    @After
    public void tearDown() throws Exception {
        Power.Url.setUSER_ROOT(userRoot);
        IpCamManager.getInstance().disConnect(DID);
        IpCamManager.getInstance().removeApi(DID);
        System.clearProperty(PPCS_APIs.SERVER_PROPERTY);
        server.stop();
        camera.stop();
    }

    private ScanCodeConnectActivity scanPicture(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (code.get(x, y)) image.setRGB(x, y, 0);
                }
            }
        }
        File png = folder.newFile("code.png");
        ImageIO.write(image, "png", png);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanCodeConnectActivity.class).putExtra("from", 2);
        ScanCodeConnectActivity scan = Robolectric.buildActivity(ScanCodeConnectActivity.class, start).setup().get();
        scan.findViewById(R.id.capture_scan_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return scan;
    }

    @Test
    public void deviceCodeInAPictureAddsTheDeviceByItsDid() throws Exception {
        ScanCodeConnectActivity scan = scanPicture("CID=" + DID + "&P=4g-key&T=17");
        await(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult add = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(NetActivity.class.getName(), add.intent.getComponent().getClassName());
        NetActivity net = Robolectric.buildActivity(NetActivity.class, add.intent).setup().get();
        await(net::isFinishing);
        assertEquals(DID, server.devices.get(0).did);
        shadowOf(scan).receiveResult(add.intent, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        assertTrue(scan.isFinishing());
        assertEquals(100, shadowOf(scan).getResultCode());
        assertTrue(OWN.own().checkCameraByID(DID));
    }

    @Test
    public void pictureWithoutACodeGetsTheMessage() throws Exception {
        ScanCodeConnectActivity scan = scanPicture(null);
        String invalid = scan.getString(R.string.device_qrcode_invalid);
        await(() -> ShadowToast.showedCustomToast(invalid, R.id.tv_toast_mesg));
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void scannedTypeChoosesTheWayToAdd() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanCodeConnectActivity.class).putExtra("from", 2);
        ScanCodeConnectActivity scan = Robolectric.buildActivity(ScanCodeConnectActivity.class, start).setup().get();
        String[][] routes = {
                {"CID=" + DID + "&P=k&T=18", NetActivity.class.getName(), "0"},
                {"CID=" + DID + "&P=k&T=16", AddProcessStepsActivity.class.getName(), "1"},
                {"CID=" + DID + "&P=k&T=14", AddProcessStepsActivity.class.getName(), "0"},
                {DID, AddProcessStepsActivity.class.getName(), "1"}};
        for (String[] route : routes) {
            scan.handleDecode(new Result(route[0], null, null, BarcodeFormat.QR_CODE));
            Intent next = shadowOf(scan).getNextStartedActivityForResult().intent;
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            assertEquals(route[0], Integer.parseInt(route[2]), next.getIntExtra("TitleType", 0));
        }
    }
}
