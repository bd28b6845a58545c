/*
 * Exercises sharing from the home screen. A share is configured through its settings rows and
 * turned into a QR code, which is decoded with ZXing and checked against the server's Share. It is
 * then exported as a PNG through a chooser. Guests are listed in share management, and revoking
 * one must mark their copy deleted on the server, which is checked over REST. A guest with access
 * level 0 edits the original's address and can generate new shares. The MediaScanner shadow stands
 * in for the system scanner, so the export gets a fixed content Uri.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.DateTimeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** J13-J14: sharing a location by QR code and managing its guests (and J11: a share admin edits the address). */
public class ShareTest extends HomeTestBase {

    /** The system's media scanner: it indexes the file and answers with its content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Answers at once with the first path and a fixed content Uri. The export test later
         * expects that Uri as the send intent's stream.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/7"));
        }
    }

    /**
     * Expiry, start, end and access level are set through rows 0 to 3 and their pickers. The
     * decoded code's middle field must then be a Share on the server holding exactly those values.
     */
    @Test
    @Config(shadows = MediaScanner.class)
    public void shareALocationWithExpiryWindowAndAccessLevelShowsItsQrAndSendsItAsPng() throws Exception {
        // Writing the PNG to the public pictures folder needs this permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUpNewUser();
        Location home = newLocation("Home");
        MainActivity main = openMain();
        ShareSettingFragment setting = openShareSetting(main);

        // Expiry: tomorrow at a later time.
        row(setting, R.id.setting_view, 0).performClick();
        idleUntil(() -> top(main) instanceof DateTimeFragment);
        DateTimeFragment picker = (DateTimeFragment) top(main);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 1);
        DatePicker date = picker.getView().findViewById(R.id.date_picker);
        date.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DATE));
        TimePicker time = picker.getView().findViewById(R.id.time_picker);
        // Moves the time on by 3 hours and 7 minutes, wrapping with modulo: 22:55 becomes 1:02.
        // The date was already set to tomorrow, and the expected Calendar is rebuilt from the
        // picker's values.
        time.setHour((time.getHour() + 3) % 24);
        time.setMinute((time.getMinute() + 7) % 60);
        expiry.set(Calendar.HOUR_OF_DAY, time.getHour());
        expiry.set(Calendar.MINUTE, time.getMinute());
        // The saved expiry is compared to the millisecond, and it is the last millisecond of the
        // chosen minute, so the expected value uses second 59 and millisecond 999.
        expiry.set(Calendar.SECOND, 59);
        expiry.set(Calendar.MILLISECOND, 999);
        picker.getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) == setting);
        // Start: now, as the picker opens.
        row(setting, R.id.setting_view, 1).performClick();
        idleUntil(() -> top(main) instanceof DateTimeFragment);
        // Confirming without changes keeps the picker's opening value, the current time.
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) == setting);
        // End: in a week.
        row(setting, R.id.setting_view, 2).performClick();
        idleUntil(() -> top(main) instanceof DateTimeFragment);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        ((DatePicker) top(main).getView().findViewById(R.id.date_picker)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) == setting);
        // Access level: Admin.
        row(setting, R.id.setting_view, 3).performClick();
        idleUntil(() -> top(main) instanceof AccessLevelFragment);
        ((ViewGroup) top(main).getView().findViewById(R.id.option_switch)).getChildAt(0).performClick();
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) == setting);
        assertEquals("Admin", ((TextView) row(setting, R.id.setting_view, 3).findViewById(R.id.value_text)).getText().toString());

        View view = setting.getView();
        view.findViewById(R.id.generate_layout).performClick();
        // Generating saves the share, then hides the generate button and shows the QR.
        idleUntil(() -> view.findViewById(R.id.qrcode_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.generate_layout).getVisibility());
        String code = decode(((BitmapDrawable) ((ImageView) view.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
        // The decoded text is also the assert message, so a mismatch prints what was read.
        assertTrue(code, code.matches("LDS:\\w+:SG"));
        // The middle field of the code is the Share's objectId, read back from the server.
        Share share = ParseQuery.getQuery(Share.class).get(code.split(":")[1]);
        assertEquals(home.getObjectId(), share.getLocation().getObjectId());
        // Admin is stored as access level 0.
        assertEquals(0, share.getAccessLevel());
        assertEquals(expiry.getTimeInMillis(), share.getExpiredAt().getTime());
        // The start was confirmed as the picker opened, so it must lie within two minutes of now.
        assertTrue(Math.abs(share.getStartedAt().getTime() - System.currentTimeMillis()) < 120_000);
        Calendar ended = Calendar.getInstance();
        ended.setTime(share.getEndedAt());
        // Only the date was changed for the end, so only the day of the year is compared.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), ended.get(Calendar.DAY_OF_YEAR));

        view.findViewById(R.id.share_layout).performClick();
        // ButterKnife re-enables clicks (a static flag) from the main looper: let it run.
        idleUntil(() -> true);
        // The exported file is named after the location's objectId. It must decode to the same
        // code, and its first byte must be 0x89, the start of the PNG signature.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PlanarHome/" + home.getObjectId() + ".png");
        assertEquals(code, decode(android.graphics.BitmapFactory.decodeFile(png.getPath())));
        assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);
        // Sharing starts a chooser that wraps an ACTION_SEND whose stream is the Uri the shadow
        // scanner returned.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://media/external/images/media/7", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /**
     * The owner makes a level-2 share, shown as "Access: User". A second user accepts it as the
     * app does, and the owner then signs back in to see and revoke that guest.
     */
    @Test
    public void theGuestWhoAcceptedIsListedAndRevokingFlagsTheirCopyDeleted() throws Exception {
        ParseUser owner = signUpNewUser();
        Location home = newLocation("Home");
        Share share = newShare(home, 2);
        ParseUser guest = switchToNewUser();
        // The guest scans the code: AddLocationExTask makes the guest's copy this way.
        Location copy = ParseManager.shareLocation(ParseManager.getShare(share.getObjectId()));
        ParseUser.logOut();
        // Signing back in as the owner makes the main screen list the owner's location, not the
        // guest's copy.
        ParseManager.login(owner.getUsername(), PASSWORD);

        MainActivity main = openMain();
        tile(main, 0).findViewById(R.id.edit_layout).performClick();
        idleUntil(() -> top(main) instanceof EditLocationFragment);
        top(main).getView().findViewById(R.id.share_layout).performClick();
        idleUntil(() -> top(main) instanceof ShareManagement);
        ShareManagement management = (ShareManagement) top(main);
        TextView count = management.getView().findViewById(R.id.shared_count_text);
        // The guest list loads asynchronously, and the count text changes once it arrives.
        idleUntil(() -> count.getText().toString().equals("Guests: 1"));
        View guestRow = row(management, R.id.guest_view, 0);
        assertEquals(guest.getString("name"), ((TextView) guestRow.findViewById(R.id.name_text)).getText().toString());
        assertEquals("Access: User", ((TextView) guestRow.findViewById(R.id.access_level_text)).getText().toString());

        guestRow.performClick();
        idleUntil(() -> top(main) instanceof RemoveGuestFragment);
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) == management);
        // Right after returning, both the count and the list have dropped to zero.
        assertEquals("Guests: 0", count.getText().toString());
        assertEquals(0, ((RecyclerView) management.getView().findViewById(R.id.guest_view)).getAdapter().getItemCount());
        // The guest's copy is not in this session, so its isDeleted flag is polled on the server
        // over REST. Exceptions are rethrown, so a failing request fails the test instead of
        // polling forever.
        idleUntil(() -> {
            try {
                return rest("GET", "classes/Location/" + copy.getObjectId(), "application/json", null).getBoolean("isDeleted");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Left again before its list arrives: the late list changes nothing.
        management.onBackPressed();
        idleUntil(() -> top(main) instanceof EditLocationFragment);
        top(main).getView().findViewById(R.id.share_layout).performClick();
        // Pending transactions run at once, so share management is opened and left before its
        // guest list can arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        ((ShareManagement) top(main)).onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Waiting until no task runs lets the late list arrive, and EditLocationFragment must
        // still be on top.
        idleUntil(() -> runningTasks() == 0);
        assertTrue(top(main) instanceof EditLocationFragment);
    }

    /**
     * A level-0 guest edits the address. The change must reach the owner's original on the server,
     * and the guest can then open share settings and make a code for that original.
     */
    @Test
    public void aShareAdminGuestChangesTheOriginalsAddressSharesItAndSeesItsGuests() throws Exception {
        signUpNewUser();
        Location home = newLocation("Home");
        Share share = newShare(home, 0);
        switchToNewUser();
        ParseManager.shareLocation(ParseManager.getShare(share.getObjectId()));

        MainActivity main = openMain();
        // J11: the admin's new address goes onto the original, for the owner and every guest.
        View form = openEdit(main).getView();
        ((EditText) form.findViewById(R.id.address_text)).setText("14 Elm Row");
        form.findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) instanceof HomeFragment);
        // Read errors count as "not yet", so the wait keeps polling until the change reaches the
        // server.
        idleUntil(() -> {
            try {
                return "14 Elm Row".equals(onServer(home.getObjectId()).getAddress());
            } catch (Exception e) {
                return false;
            }
        });
        ShareSettingFragment setting = openShareSetting(main);
        // Under the settings screen, the edit form sits at size-3 and share management at size-2.
        // The form must still show the new address, and management must show its guest count.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals("14 Elm Row", ((EditText) fragments.get(fragments.size() - 3).getView().findViewById(R.id.address_text)).getText().toString());
        TextView count = fragments.get(fragments.size() - 2).getView().findViewById(R.id.shared_count_text);
        idleUntil(() -> count.getText().toString().equals("Guests: 1"));
        setting.getView().findViewById(R.id.generate_layout).performClick();
        ImageView qr = setting.getView().findViewById(R.id.qrcode_image);
        idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The share made from the guest's screen must point at the owner's original, not at the
        // guest's copy.
        String shareId = decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).split(":")[1];
        assertEquals(home.getObjectId(), ParseQuery.getQuery(Share.class).get(shareId).getLocation().getObjectId());
    }

    /** From the main screen: the tile's edit button, share management, then its add menu. */
    private ShareSettingFragment openShareSetting(MainActivity main) {
        // Each click pushes a fragment through a posted transaction, so every step waits for the
        // expected fragment to be on top before the next click.
        openEdit(main).getView().findViewById(R.id.share_layout).performClick();
        idleUntil(() -> top(main) instanceof ShareManagement);
        row((ShareManagement) top(main), R.id.top_menu_view, 1).performClick();
        idleUntil(() -> top(main) instanceof ShareSettingFragment);
        return (ShareSettingFragment) top(main);
    }

    /**
     * Lays the fragment's list out in a fixed box so the row at the given position gets bound
     * without a window.
     */
    private static View row(androidx.fragment.app.Fragment fragment, int listId, int position) {
        RecyclerView list = fragment.getView().findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(row);
        return row;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into ZXing's
     * luminance source. Decoding throws if no QR code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
