package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.DateTimeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** J13 and J14: sharing a location by QR code, and its guests. */
public class ShareTest extends HomeTestBase {

    private ShareManagement openShareManagement(MainActivity main) {
        tile(main, 0).findViewById(R.id.edit_layout).performClick();
        idleUntil(() -> top(main) instanceof EditLocationFragment);
        top(main).getView().findViewById(R.id.share_layout).performClick();
        idleUntil(() -> top(main) instanceof ShareManagement);
        return (ShareManagement) top(main);
    }

    @Test
    public void aShareWithItsStartAndAccessLevelIsSavedAndItsQrCodeSavedAndHandedOn() throws Exception {
        signUpNewUser();
        Location home = newLocation("Home");
        MainActivity main = openMain();
        item(openShareManagement(main).getView().findViewById(R.id.top_menu_view), 1).performClick();
        idleUntil(() -> top(main) instanceof ShareSettingFragment);
        View setting = top(main).getView();
        RecyclerView rows = setting.findViewById(R.id.setting_view);

        item(rows, 1).performClick();
        idleUntil(() -> top(main) instanceof DateTimeFragment);
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) instanceof ShareSettingFragment);
        item(rows, 3).performClick();
        idleUntil(() -> top(main) instanceof AccessLevelFragment);
        ((ViewGroup) top(main).getView().findViewById(R.id.option_switch)).getChildAt(0).performClick();
        top(main).getView().findViewById(R.id.ok_image).performClick();
        idleUntil(() -> top(main) instanceof ShareSettingFragment);
        setting.findViewById(R.id.generate_layout).performClick();

        idleUntil(() -> setting.findViewById(R.id.qrcode_layout).getVisibility() == View.VISIBLE);
        Share share = ParseQuery.getQuery(Share.class).whereEqualTo("location", home).getFirst();
        assertEquals(0, share.getAccessLevel());
        assertNotNull(share.getStartedAt());
        assertNotNull(share.getExpiredAt());

        setting.findViewById(R.id.share_layout).performClick();
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.app_name) + File.separator + home.getObjectId() + ".png");
        assertTrue(png.length() > 0);
        // Robolectric's media scanner records the file but never reports the scan done, so the
        // ACTION_SEND chooser that the app opens then is not reached here.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getPath()));
    }

    @Test
    public void theGuestsAreListedAndOneIsRevoked() throws Exception {
        ParseUser owner = signUpNewUser();
        Location home = newLocation("Home");
        String shareA = newShare(home, 2).getObjectId();
        String shareB = newShare(home, 1).getObjectId();
        String nameA = switchToNewUser().getString("name");
        Location copyA = ParseManager.shareLocation(ParseManager.getShare(shareA));
        String nameB = switchToNewUser().getString("name");
        Location copyB = ParseManager.shareLocation(ParseManager.getShare(shareB));
        ParseUser.logOut();
        ParseManager.login(owner.getUsername(), PASSWORD);

        MainActivity main = openMain();
        View screen = openShareManagement(main).getView();
        TextView count = screen.findViewById(R.id.shared_count_text);
        idleUntil(() -> "Guests: 2".equals(count.getText().toString()));
        RecyclerView guests = screen.findViewById(R.id.guest_view);
        View first = item(guests, 0);
        boolean aFirst = nameA.compareTo(nameB) < 0;
        assertEquals(aFirst ? nameA : nameB, ((TextView) first.findViewById(R.id.name_text)).getText().toString());
        first.performClick();
        idleUntil(() -> top(main) instanceof RemoveGuestFragment);
        top(main).getView().findViewById(R.id.ok_image).performClick();

        idleUntil(() -> top(main) instanceof ShareManagement && "Guests: 1".equals(count.getText().toString()));
        assertEquals(aFirst ? nameB : nameA, ((TextView) item(guests, 0).findViewById(R.id.name_text)).getText().toString());
        Location copy = aFirst ? copyA : copyB;
        idleUntil(() -> {
            try {
                return ParseQuery.getQuery(Location.class).get(copy.getObjectId()).getBoolean("isDeleted");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
