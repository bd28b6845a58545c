/*
 * Configures process-wide libraries once when the app starts. onCreate sets up the logger first,
 * then the Parse client, then the C2Me BLE SDK. The Parse client gets its model subclasses, a
 * local datastore and a server chosen from stored preferences. CameraX is handed a Camera2-based
 * configuration when it asks for one.
 */
package net.melnero.leyard.planarhome;

import android.app.Application;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.parse.Parse;
import com.parse.ParseObject;

import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Gateway;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.connect2me.ble.C2MeTxSDK;

public class PlanarHome extends Application implements CameraXConfig.Provider {
    /**
     * Set in setupParse, where it supplies the stored Parse server location used to pick the
     * server URL.
     */
    private PreferencesHelper mPreferenceHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        setupLogger();
        setupParse();
        setupBleControl();
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        // CameraX asks the Application for this config when it initializes, so the Camera2 backend
        // is used without separate setup.
        return Camera2Config.defaultConfig();
    }

    /**
     * Logger setup
     */
    private void setupLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().tag(getString(R.string.app_name)).build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returns false for every priority and tag, so this adapter prints none of the
                // Logger calls.
                return false;
            }
        });
    }

    /**
     * Parse setup
     */
    private void setupParse() {

        // Needed before the URL lookup below: a stored location value L selects the string
        // resource named parse_server_L_url.
        mPreferenceHelper = PreferencesHelper.getInstance(getApplicationContext());

        // Register the Parse models to pin
        ParseObject.registerSubclass(Location.class);
        // Subclasses are registered before Parse.initialize, as Parse requires, so fetched and
        // pinned objects come back as these model types.
        ParseObject.registerSubclass(Device.class);
        ParseObject.registerSubclass(Group.class);
        ParseObject.registerSubclass(Share.class);
        ParseObject.registerSubclass(Gateway.class);

        // setup the desired server URL
        int serverUrlResourceID = getApplicationContext().getResources().getIdentifier(
                "parse_server_" + mPreferenceHelper.getParseServerLocation() + "_url",
                "string", getApplicationContext().getPackageName());

        // setup the Parse application
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.client_key))
                .server(getString(serverUrlResourceID))
                .enableLocalDataStore()
                .build());
    }

    /**
     * C2ME plugin setup
     */
    private void setupBleControl() {
        // Gets the Application itself as context, so the SDK is not tied to any activity.
        C2MeTxSDK.get().init(this);
    }
}
