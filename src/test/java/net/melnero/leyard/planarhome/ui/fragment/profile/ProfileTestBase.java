package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the profile screen the way the app does and drives its views. */
abstract class ProfileTestBase extends AppTest {
    private final Locale mLocale = Locale.getDefault();
    protected ActivityController<MainActivity> controller;

    /** PreferencesHelper is a process-wide singleton: put back the defaults other tests expect. */
    @After
    public void restorePreferences() {
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).clear();
        Locale.setDefault(mLocale);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity main() {
        return controller.get();
    }

    /** Starts the main screen and waits for its first synchronization to be reported. */
    protected MainActivity startMain() {
        int before = syncsDone();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> syncsDone() > before);
        return controller.get();
    }

    private static int syncsDone() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("net.melnero.ACTION_SYNCHRONIZATION_DONE".equals(intent.getAction())) count++;
        }
        return count;
    }

    /** The screen on top of the main container. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top() {
        idle();
        return (T) main().getSupportFragmentManager().findFragmentById(R.id.main_container_layout);
    }

    protected static View find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected static void click(Fragment fragment, int id) {
        find(fragment, id).performClick();
        idle();
    }

    protected static void clickItem(Fragment fragment, int listId, int position) {
        RecyclerView list = (RecyclerView) find(fragment, listId);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Home's "me" entry, as a user without a location reaches the profile. */
    protected ProfileFragment openProfileFromHome() {
        startMain();
        clickItem(top(), R.id.menu_view, 1);
        return top();
    }
}
