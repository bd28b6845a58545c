package net.melnero.leyard.planarhome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.parse.ParseTestReset;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.melnero.leyard.planarhome.data.DataSynchronizer;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: PlanarHome from the manifest is the Application, Parse talks to the
 * local Parse Server that scripts/servers.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PASSWORD = "secret-1";
    private final Locale mStartLocale = Locale.getDefault();
    private final AtomicInteger mSyncs = new AtomicInteger();

    /** Android grants the manifest's normal (install-time) permissions on install; Robolectric does not. */
    @Before
    public void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.FOREGROUND_SERVICE);
    }

    /** Each test is a new process for the app: Parse's and the app's singletons go. */
    @After
    public void resetProcessState() throws Exception {
        // Tasks still running (a synchronization, say) would report into the next test.
        long end = System.currentTimeMillis() + 15000;
        while (runningTasks() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ParseTestReset.reset();
        clearStatic(PreferencesHelper.class, "preferencesHelper");
        clearStatic(DataSynchronizer.class, "dataSynchronizer");
        clearStatic(ProgressDialog.class, "mProgressDialog");
        Locale.setDefault(mStartLocale);
        // ButterKnife ignores clicks until a main-looper task it posted runs; a test may end first.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** How many AsyncTasks are running now. */
    protected static int runningTasks() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Signs up a new user through the app's ParseManager; the user stays logged in. */
    protected ParseUser signUpNewUser() throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        return ParseManager.signup(email, PASSWORD);
    }

    /** Runs the main looper until the condition holds (Parse callbacks arrive there), at most 15 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as the splash screen opens it for a logged-in user, once its first synchronization is done. */
    protected MainActivity openMain() {
        return openMainController().get();
    }

    protected ActivityController<MainActivity> openMainController() {
        int before = syncsDone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> syncsDone() > before);
        return main;
    }

    /** How many ACTION_SYNCHRONIZATION_DONE broadcasts have reached the app's receivers. */
    protected int syncsDone() {
        return mSyncs.get();
    }

    @Before
    public void countSyncs() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSyncs.incrementAndGet();
            }
        }, new IntentFilter("net.melnero.ACTION_SYNCHRONIZATION_DONE"));
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        return controller.get();
    }
}
