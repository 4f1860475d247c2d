/*
 * Feeds QR codes to ScanCodeConnectActivity, either as a PNG handed back as the result of the
 * page's photo pick or straight through handleDecode, and checks which page opens next and what
 * gets added. scanPicture draws the code with ZXing into a 300 by 300 white image, writes it to a
 * temporary folder and answers the pick with the file's Uri. The tests cover a 4G device code
 * added through NetActivity, a share code scanned from the Me tab of MainBaseAC, a picture without
 * a code, a scanner opened with one device type known, and the next page chosen by the T value in
 * the code.
 */
package com.belsato.hapseemate.ac.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.MainACTest;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.NetActivity;
import com.belsato.hapseemate.ac.ServerCase;
import com.belsato.hapseemate.fm.me.MeFMTest;
import com.belsato.own.app.GpApp;
import com.belsato.own.app.OWN;
import com.belsato.own.md.db.DeviceType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Scanning a device's QR code from a picture: a 4G device's code adds it by its did, a share code the shared device; a picture without a code gets the app's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GpApp.class)
public class ScanAddTest extends ServerCase {
    private static final String DID = "SCAN-123456-ABCDE";
    /**
     * Each test gets a fresh folder that is removed afterwards; newFile throws if the name already
     * exists, so scanPicture can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // "4g-key" is the key the device code in the first test carries as P.
        startCamera(DID, "4g-key");
        signIn(5, "scan@mail.example.com");
        // Granted up front because the page scans with the camera and reads a picked picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The scan page started by start, given a picture that holds text as a QR code (none for null). */
    private ScanCodeConnectActivity scanPicture(Intent start, String text) throws Exception {
        // The picture starts all white, so a decoder finds light modules around the dark ones;
        // with text null it stays blank.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        if (text != null) {
            // Encoded at the image's own size, so each (x, y) of the matrix maps to the same
            // pixel.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // A set module becomes a black pixel (RGB 0) on the white background.
                    if (code.get(x, y)) image.setRGB(x, y, 0);
                }
            }
        }
        File png = folder.newFile("code.png");
        ImageIO.write(image, "png", png);
        ScanCodeConnectActivity scan = Robolectric.buildActivity(ScanCodeConnectActivity.class, start).setup().get();
        scan.findViewById(R.id.capture_scan_photo).performClick();
        // The photo button starts a picker for a result, which is answered with the PNG's file
        // Uri.
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return scan;
    }

    /**
     * The start used when the scan page is opened directly; the share test instead takes the
     * intent MainBaseAC started.
     */
    private static Intent addStart() {
        return new Intent(RuntimeEnvironment.getApplication(), ScanCodeConnectActivity.class).putExtra("from", 2);
    }

    @Test
    public void deviceCodeInAPictureAddsTheDeviceByItsDid() throws Exception {
        ScanCodeConnectActivity scan = scanPicture(addStart(), "CID=" + DID + "&P=4g-key&T=17");
        // Waits until the scan page starts its next page after decoding the picture.
        await(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult add = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(NetActivity.class.getName(), add.intent.getComponent().getClassName());
        NetActivity net = Robolectric.buildActivity(NetActivity.class, add.intent).setup().get();
        await(net::isFinishing);
        assertEquals(DID, server.devices.get(0).did);
        // Passes NetActivity's result back to the scan page, which is then expected to finish with
        // result code 100.
        shadowOf(scan).receiveResult(add.intent, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        assertTrue(scan.isFinishing());
        assertEquals(100, shadowOf(scan).getResultCode());
        // The added camera now appears in the user's list.
        assertTrue(OWN.own().checkCameraByID(DID));
    }

    @Test
    public void shareCodeScannedFromTheMeTabAddsTheSharedDevice() throws Exception {
        String did = "MATE-000009-ABCDE";
        // The share code for did comes from MeFMTest's helper, made with this test's server.
        String code = MeFMTest.shareCode(server, did);
        ActivityController<MainBaseAC> controller = Robolectric.buildActivity(MainBaseAC.class).setup();
        MainBaseAC ac = controller.get();
        ac.findViewById(R.id.mdBarMe).performClick();
        // getNextStartedActivity removes one plain start per call, so the loop drains them and
        // only the Me tab's start for a result is read later.
        while (shadowOf(ac).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        click(ac, R.id.fmMeAddShare);
        await(() -> shadowOf(ac).peekNextStartedActivityForResult() != null);
        Intent start = shadowOf(ac).getNextStartedActivityForResult().intent;
        ScanCodeConnectActivity scan = scanPicture(start, code);
        await(scan::isFinishing);
        // The scan page's result goes back to the main screen, which then adds the shared device.
        shadowOf(ac).receiveResult(start, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        await(() -> OWN.own().getHost(did) != null);
        assertTrue(OWN.own().getHost(did).isShareDevice);
        // The second device on the server belongs to user 5, the account signIn used.
        assertEquals(5, server.devices.get(1).userId);
        RecyclerView list = ac.findViewById(R.id.fmCameraRecycler);
        await(() -> list.getChildCount() == 1);
        // One row is shown, named "Shed".
        assertEquals("Shed", ((TextView) list.getChildAt(0).findViewById(R.id.tv_dev_name)).getText().toString());
        MainACTest.close(controller);
    }

    @Test
    public void pictureWithoutACodeGetsTheMessage() throws Exception {
        // With null text the picture holds no code; the page should show device_qrcode_invalid and
        // stay open.
        ScanCodeConnectActivity scan = scanPicture(addStart(), null);
        String invalid = scan.getString(R.string.device_qrcode_invalid);
        await(() -> ShadowToast.showedCustomToast(invalid, R.id.tv_toast_mesg));
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void scannerOpensWithASingleDeviceTypeKnown() {
        // Clears the device types and adds only one; the scanner is expected to open anyway.
        DeviceType.onDelete();
        DeviceType.onAdd(1, 1, "IPC", "01", "Camera", "1", "", false);
        ScanCodeConnectActivity scan = Robolectric.buildActivity(ScanCodeConnectActivity.class, addStart()).setup().get();
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void scannedTypeChoosesTheWayToAdd() {
        ScanCodeConnectActivity scan = Robolectric.buildActivity(ScanCodeConnectActivity.class, addStart()).setup().get();
        // Each row holds code text, the expected page's class name and the expected TitleType; a
        // bare did with no fields goes to AddProcessStepsActivity with TitleType 1.
        String[][] routes = {
                {"CID=" + DID + "&P=k&T=18", NetActivity.class.getName(), "0"},
                {"CID=" + DID + "&P=k&T=16", AddProcessStepsActivity.class.getName(), "1"},
                {"CID=" + DID + "&P=k&T=14", AddProcessStepsActivity.class.getName(), "0"},
                {DID, AddProcessStepsActivity.class.getName(), "1"}};
        for (String[] route : routes) {
            // Decoding is skipped by calling handleDecode directly; each round consumes its own
            // started intent, so the next round reads a fresh one.
            scan.handleDecode(new Result(route[0], null, null, BarcodeFormat.QR_CODE));
            Intent next = shadowOf(scan).getNextStartedActivityForResult().intent;
            // The code text is the failure message, so a failing row is named.
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            assertEquals(route[0], Integer.parseInt(route[2]), next.getIntExtra("TitleType", 0));
        }
    }
}
