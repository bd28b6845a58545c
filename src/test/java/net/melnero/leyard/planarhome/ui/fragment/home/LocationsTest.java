package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.Date;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J6-J8: the home screen's location tiles. */
public class LocationsTest extends HomeTestBase {

    @Test
    public void syncAtStartAndOnPullPinsLocationsWithTheOriginalsBehindSharedCopies() throws Exception {
        signUpNewUser();
        String originalId = acceptedShareOfAnotherUser("Villa", 2);

        MainActivity main = openMain();
        assertEquals(2, tiles(main).getAdapter().getItemCount());
        Location original = ParseManager.getLocalLocations().get(0).getLocation();
        assertEquals(originalId, original.getObjectId());
        assertEquals("Villa Road 1", original.getAddress());
        assertEquals("planarhome_Villa", original.getGatewayChannel());
        assertNotNull(original.getImage());

        newLocation("Office");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int before = syncsDone();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> syncsDone() > before);
        assertEquals(3, tiles(main).getAdapter().getItemCount());
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void dashboardWelcomesTheUserAndCountsEachLocationsDevicesGroupsAndScenes() throws Exception {
        ParseUser user = signUpNewUser();
        Date lastLogin = new Date();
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
        idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);

        assertEquals(2, tiles(main).getAdapter().getItemCount());
        RecyclerView statistics = tile(main, 0).findViewById(R.id.statistics_view);
        assertEquals("Home", ((TextView) tile(main, 0).findViewById(R.id.name_text)).getText().toString());
        statistics.measure(0, 0);
        statistics.layout(0, 0, 600, 200);
        String[] counts = new String[3];
        for (int i = 0; i < 3; i++) {
            counts[i] = ((TextView) statistics.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.count_text)).getText().toString();
        }
        assertEquals("2 1 1", String.join(" ", counts));
    }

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

    @Test
    public void aSharedLocationOpensOnlyWithinItsTimeWindow() throws Exception {
        signUpNewUser();
        acceptedShareOfAnotherUser("Villa", 2);
        Location copy = ParseManager.getLocations().get(0);
        copy.getShare().setStartedAt(new Date(System.currentTimeMillis() + 86400_000L));
        copy.getShare().save();

        MainActivity main = openMain();
        tile(main, 0).findViewById(R.id.location_view).performClick();
        idleUntil(() -> true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Access to this location starts on"));
        assertTrue(top(main) instanceof HomeFragment);
    }
}
