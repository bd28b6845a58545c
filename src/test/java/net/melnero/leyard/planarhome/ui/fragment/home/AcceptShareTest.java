/*
 * Each test signs up a first user who creates a location and a share for it, switches to a second
 * user, then goes from the home screen's add tile to the scanner and hands it a QR picture through
 * the gallery pick result. A valid code ends on the home screen with a server copy of the location
 * owned by the second user. An expired, already accepted or other-region code ends with a toast,
 * and the scanner keeps its camera. openScanner has to run before pickQrCode, because the pick
 * intent is read from what the activity started after the gallery icon was tapped.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.util.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** J10: accepting a shared location by its QR code, read from a picture in the gallery. */
public class AcceptShareTest extends HomeTestBase {

    /** From the add tile's form, scan_layout opens the scanner. */
    private AddLocationExFragment openScanner(MainActivity main) {
        // A back-facing camera is registered with the camera shadow so the scanner view can get a
        // camera instance, which scanning() later checks.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // These permissions are granted before any tile is tapped, so the add form and the scanner
        // find them already held when they open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The add tile is the last item of the tile list, so its index is the adapter's item count
        // minus one.
        tile(main, tiles(main).getAdapter().getItemCount() - 1).findViewById(R.id.location_view).performClick();
        // Each click is followed by a wait on the looper, because the fragment change only takes
        // effect once queued work has run.
        idleUntil(() -> top(main) instanceof AddLocationFragment);
        top(main).getView().findViewById(R.id.scan_layout).performClick();
        idleUntil(() -> top(main) instanceof AddLocationExFragment);
        return (AddLocationExFragment) top(main);
    }

    /** The user picks a picture of the QR code from the gallery. */
    private void pickQrCode(MainActivity main, AddLocationExFragment scanner, String code) throws Exception {
        scanner.getView().findViewById(R.id.galary_image).performClick();
        // The started-for-result intent is kept: its action shows that a gallery pick was asked
        // for, and the same intent is needed to route the result back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The app's own encoder draws the code at 300 px, and the picture is saved as a PNG in the
        // cache so that a file URI can stand for the chosen picture.
        Bitmap qr = Utilities.encodeAsBitmap(main, code, 300);
        File file = new File(main.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the file URI for the pick intent is how the fragment receives
        // the picture and starts decoding it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * True while the barcode view holds a camera instance; the refusal tests use it to show the
     * scanner was not closed.
     */
    private static boolean scanning(AddLocationExFragment scanner) {
        return ((DecoratedBarcodeView) scanner.getView().findViewById(R.id.qrcode_view)).getBarcodeView().getCameraInstance() != null;
    }

    /**
     * The order matters: the share is made while the first user is signed in, and the switch
     * afterwards makes the scanning user a different one.
     */
    private Share shareOfAnotherUser(long expiry) throws Exception {
        signUpNewUser();
        Share share = newShare(newLocation("Villa"), 2, expiry);
        switchToNewUser();
        return share;
    }

    @Test
    public void aScannedShareBecomesTheUsersLocation() throws Exception {
        // The expiry is one hour (3,600,000 ms) ahead; the expired case below uses one minute
        // (60,000 ms) in the past.
        Share share = shareOfAnotherUser(System.currentTimeMillis() + 3600_000L);
        MainActivity main = openMain();
        pickQrCode(main, openScanner(main), "LDS:" + share.getObjectId() + ":SG");

        // Two tiles means the accepted location plus the add tile, which is always the last item.
        idleUntil(() -> top(main) instanceof HomeFragment && tiles(main).getAdapter().getItemCount() == 2);
        // The new user owns no other location, so the first match is the copy, and its share
        // pointer must equal the scanned share.
        Location copy = ParseQuery.getQuery(Location.class).whereEqualTo("owner", ParseUser.getCurrentUser()).getFirst();
        assertEquals("Villa", copy.getName());
        assertEquals(share.getObjectId(), copy.getShare().getObjectId());
    }

    @Test
    public void anExpiredShareIsRefusedAndScanningGoesOn() throws Exception {
        // An expiry in the past must make the scan fail with the expired message rather than copy
        // the location.
        Share share = shareOfAnotherUser(System.currentTimeMillis() - 60_000L);
        MainActivity main = openMain();
        AddLocationExFragment scanner = openScanner(main);
        pickQrCode(main, scanner, "LDS:" + share.getObjectId() + ":SG");
        idleUntil(() -> main.getString(R.string.err_qrcode_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(scanning(scanner));
    }

    @Test
    public void anAcceptedShareIsRefused() throws Exception {
        Share share = shareOfAnotherUser(System.currentTimeMillis() + 3600_000L);
        // The share is accepted once through ParseManager before the scan, so the scanning user
        // meets a share that has already been taken.
        ParseManager.shareLocation(ParseManager.getShare(share.getObjectId()));
        MainActivity main = openMain();
        AddLocationExFragment scanner = openScanner(main);
        pickQrCode(main, scanner, "LDS:" + share.getObjectId() + ":SG");
        idleUntil(() -> main.getString(R.string.err_location_shared).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(scanning(scanner));
    }

    @Test
    public void anotherRegionsCodeIsRefusedAndScanningGoesOn() throws Exception {
        Share share = shareOfAnotherUser(System.currentTimeMillis() + 3600_000L);
        MainActivity main = openMain();
        AddLocationExFragment scanner = openScanner(main);
        // The code ends in CN, while the expected message is formatted with "sg", so the refusal
        // names the region this app serves.
        pickQrCode(main, scanner, "LDS:" + share.getObjectId() + ":CN");
        idleUntil(() -> main.getString(R.string.err_cross_server_share, "sg").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(scanning(scanner));
    }
}
