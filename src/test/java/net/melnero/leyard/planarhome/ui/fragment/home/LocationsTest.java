/*
 * Drives the home screen's location tiles against a local Parse Server under Robolectric. Each
 * test signs up a fresh user, builds data through the base helpers, opens the main activity and
 * checks tiles, pins or the top fragment. A shared location is set up as another user's original
 * plus the current user's copy, so the tests check that synchronization also pins the original
 * behind the copy. One test restarts Parse against a closed port to check that a failed sync keeps
 * the pins. Another checks that an interrupted picture download is fetched again.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.DataSynchronizer;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment;
import net.melnero.leyard.planarhome.util.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J6-J8: the home screen's location tiles. */
public class LocationsTest extends HomeTestBase {

    /**
     * At start, the copy shows as one tile plus the extra item (count 2), and its original is
     * pinned with its address, gateway channel and picture. A location saved afterwards appears
     * only after a pull-to-refresh sync, which raises the count to 3.
     */
    @Test
    public void syncAtStartAndOnPullPinsLocationsWithTheOriginalsBehindSharedCopies() throws Exception {
        signUpNewUser();
        String originalId = acceptedShareOfAnotherUser("Villa", 2);

        MainActivity main = openMain();
        assertEquals(2, tiles(main).getAdapter().getItemCount());
        // The first local location is the copy, and getLocation() gives the original that the sync
        // fetched.
        Location original = ParseManager.getLocalLocations().get(0).getLocation();
        assertEquals(originalId, original.getObjectId());
        assertEquals("Villa Road 1", original.getAddress());
        assertEquals("planarhome_Villa", original.getGatewayChannel());
        assertNotNull(original.getImage());

        newLocation("Office");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // The refresh listener is a private field, so it is read by reflection and called
        // directly, as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The sync counter is captured before the refresh, so the wait ends on this sync and not
        // on one that already finished.
        int before = syncsDone();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> syncsDone() > before);
        assertEquals(3, tiles(main).getAdapter().getItemCount());
        // Finishing the sync must also clear the refresh spinner.
        assertTrue(!swipe.isRefreshing());
    }

    /**
     * One location holds two devices, one group and one scene. The tile's statistics list must
     * show 2 first, then 1 and 1 for the group and the scene.
     */
    @Test
    public void dashboardWelcomesTheUserAndCountsEachLocationsDevicesGroupsAndScenes() throws Exception {
        ParseUser user = signUpNewUser();
        Date lastLogin = new Date();
        // lastLogin and a background picture are saved on the user before the screen opens, so the
        // dashboard has both to show.
        user.put("lastLogin", lastLogin);
        user.put("background", new com.parse.ParseFile("bg.png", pngBytes()));
        user.save();
        Location home = newLocation("Home");
        newDevice(home, "000001");
        newDevice(home, "000002");
        newGroup(home, "1", false);
        newGroup(home, "2", true);

        MainActivity main = openMain();
        assertEquals("Welcome, " + user.getString("name"), ((TextView) main.findViewById(R.id.welcome_text)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.lastlogin_text)).getText().toString().startsWith("Last login: "));
        ImageView background = main.findViewById(R.id.background_image);
        // The background loads asynchronously, so the test waits until a bitmap drawable is set.
        idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);

        assertEquals(2, tiles(main).getAdapter().getItemCount());
        RecyclerView statistics = tile(main, 0).findViewById(R.id.statistics_view);
        assertEquals("Home", ((TextView) tile(main, 0).findViewById(R.id.name_text)).getText().toString());
        // The statistics list is nested inside a tile, so it is laid out on its own to bind its
        // three rows.
        statistics.measure(0, 0);
        statistics.layout(0, 0, 600, 200);
        String[] counts = new String[3];
        for (int i = 0; i < 3; i++) {
            counts[i] = ((TextView) statistics.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.count_text)).getText().toString();
        }
        assertEquals("2 1 1", String.join(" ", counts));
    }

    /** A synchronization that cannot reach the server keeps what the phone holds. */
    @Test
    public void aSynchronizationWithoutTheServerKeepsTheLocalCopies() throws Exception {
        signUpNewUser();
        String originalId = acceptedShareOfAnotherUser("Villa", 2);
        // The device is attached to the original by id only, not to the copy, so it gets pinned
        // only if the sync follows copies through to their originals.
        newDevice(ParseObject.createWithoutData(Location.class, originalId), "000001");
        MainActivity main = openMain();
        // The start sync must finish first, so the pin counts are final before the server goes
        // away.
        idleUntil(() -> runningTasks() == 0);
        assertEquals(1, pinned(Device.class));

        // The phone loses the server: Parse starts again as the app starts it, on a closed port.
        ParseTestReset.reset();
        // The reset clears Parse's state, so the subclasses are registered again before initialize
        // is called.
        ParseObject.registerSubclass(Location.class);
        ParseObject.registerSubclass(Device.class);
        ParseObject.registerSubclass(Group.class);
        ParseObject.registerSubclass(Share.class);
        // Port 1 refuses the connection, and maxRetries(0) makes each request fail at once. The
        // local datastore stays enabled, so the earlier pins remain readable.
        Parse.initialize(new Parse.Configuration.Builder(main).applicationId(main.getString(R.string.parse_app_id))
                .clientKey(main.getString(R.string.client_key)).server("http://127.0.0.1:1/parse/").maxRetries(0)
                .enableLocalDataStore().build());
        // This runs synchronously. Afterwards the copy and the original (2), the share and the
        // device must all still be pinned.
        DataSynchronizer.getInstance(main).synchronize();
        assertEquals(2, pinned(Location.class));
        assertEquals(1, pinned(Share.class));
        assertEquals(1, pinned(Device.class));
    }

    /**
     * Counts the objects under the pin named after the class, e.g. "Location" for Location.class.
     */
    private static int pinned(Class<? extends ParseObject> type) throws Exception {
        return ParseQuery.getQuery(type).fromPin(type.getSimpleName()).count();
    }

    /** A picture whose download broke off is fetched again the next time it is shown. */
    @Test
    public void aPictureWhoseDownloadBrokeOffIsFetchedAgain() throws Exception {
        // The source file does not exist yet, so the first download throws IOException. Once the
        // file is written, the second call must fetch again, and the saved file must hold exactly
        // the PNG bytes.
        Context app = RuntimeEnvironment.getApplication();
        File source = new File(app.getFilesDir(), "villa.png");
        // Builds a ParseFile whose address is the local file's URI, so the download reads from
        // disk.
        ParseFile picture = ParseTestReset.file("villa.png", source.toURI().toString());
        Location location = new Location();
        location.setLocalId(Utilities.newLocalId());
        PreferencesHelper preferences = PreferencesHelper.getInstance(app);
        try {
            Utilities.downloadImage(app, location, "image", picture, "0a1b", preferences);
            fail();
        } catch (IOException expected) {
        }
        Files.write(source.toPath(), pngBytes());
        String path = Utilities.downloadImage(app, location, "image", picture, "0a1b", preferences);
        assertArrayEquals(pngBytes(), Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * As the assertions show, the tile at position 1 is Office. Tapping it must push
     * DeviceFragment showing Office and make Office the current location.
     */
    @Test
    public void tappingATileOpensItsDevicesAndMakesItCurrent() throws Exception {
        signUpNewUser();
        Location home = newLocation("Home");
        home.setGatewayChannel("planarhome_home");
        home.save();
        newLocation("Office");

        MainActivity main = openMain();
        tile(main, 1).findViewById(R.id.location_view).performClick();
        idleUntil(() -> top(main) instanceof DeviceFragment);
        assertEquals("Office", ((TextView) top(main).getView().findViewById(R.id.name_text)).getText().toString());
        assertEquals("Office", ParseManager.getCurrentLocation().getName());
    }

    /**
     * The share starts one day later (86400_000 ms). Tapping the copy must therefore show a toast
     * and leave HomeFragment on top.
     */
    @Test
    public void aSharedLocationOpensOnlyWithinItsTimeWindow() throws Exception {
        signUpNewUser();
        acceptedShareOfAnotherUser("Villa", 2);
        // The first location is the current user's copy, and its share's start is moved forward.
        Location copy = ParseManager.getLocations().get(0);
        copy.getShare().setStartedAt(new Date(System.currentTimeMillis() + 86400_000L));
        copy.getShare().save();

        MainActivity main = openMain();
        tile(main, 0).findViewById(R.id.location_view).performClick();
        // A condition that is true at once still idles the looper, so the click's posted work runs
        // before the toast is read.
        idleUntil(() -> true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Access to this location starts on"));
        assertTrue(top(main) instanceof HomeFragment);
    }
}
