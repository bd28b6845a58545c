/*
 * Confirmation screen for changing the server location. Confirming first logs out the user when
 * someone is signed in, then saves the chosen location's value to preferences and restarts the app
 * at the splash screen. Cancelling returns a result marked unconfirmed. The confirm text names the
 * location and mentions logout only when a user is signed in.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.task.LogoutTask;
import net.melnero.leyard.planarhome.ui.activity.SplashActivity;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.util.Constants;

public class SwitchServerFragment extends ConfirmFragment {
    private Option mServerLocation;
    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferencesHelper;

    /**
     * The option travels as a Parcelable argument under the key that onCreate reads back.
     */
    public static SwitchServerFragment getInstance(Option serverLocation) {
        SwitchServerFragment fragment = new SwitchServerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("serverlocation", serverLocation);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mServerLocation = bundle.getParcelable("serverlocation");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        mProgressDialog = ProgressDialog.getInstance();
        mPreferencesHelper = PreferencesHelper.getInstance(getContext());
    }

    @Override
    protected String getConfirmText() {
        // The same check runs again in confirmAction, so the shown text and the action taken agree
        // as long as the login state has not changed in between.
        if (ParseManager.getCurrentUser() != null) {
            // already logged in
            return getString(R.string.switch_server_logout_confirmation, mServerLocation.getLabel());
        } else {
            return getString(R.string.switch_server_confirmation, mServerLocation.getLabel());
        }
    }

    private void switchServer() {
        // save new location
        mPreferencesHelper.putParseServerLocation(mServerLocation.getValue());

        // restart app
        Intent i = new Intent(getActivity(), SplashActivity.class);
        // makeRestartActivityTask clears the current task and starts SplashActivity as its root.
        // Exiting the process right after makes the next start begin fresh, with the new location
        // already saved above.
        startActivity(Intent.makeRestartActivityTask(i.getComponent()));
        System.exit(0);
    }

    @OnClick(R.id.cancel_image) void cancel() {
        // confirmed is false in the returned bundle, so the result tells a cancel apart from a
        // switch.
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_SERVER_LOCATION);
        mData.putBoolean("confirmed", false);
        onBackPressed();
    }

    @Override
    protected void confirmAction() {
        if (ParseManager.getCurrentUser() != null) {
            // already logged in
            mProgressDialog.show(getContext());
            new LogoutTask(getContext(), new LogoutTask.LogoutListener() {
                @Override
                public void logoutSuccessful() {
                    mProgressDialog.hide();
                    switchServer();
                }
            }).execute();
        } else {
            // not logged in, just switch
            switchServer();
        }
    }
}
