/*
 * Runs the login screen. initViews sets uppercase hints, builds a two-entry server option list and
 * checks the toggle from the stored server location. Tapping the login image validates the inputs
 * and, if they pass, runs LoginTask with the email and password while a progress dialog is shown.
 * On success it starts MainActivity and finishes the host activity; on failure it hides the dialog
 * and shows a toast. Moving the server toggle opens SwitchServerFragment, and onFragmentReturn
 * resets the toggle from preferences when the change was not confirmed.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.task.LoginTask;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.SwitchServerFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class LoginFragment extends BaseFragment {

    @BindView(R.id.email_text)
    EditText mEmailText;

    @BindView(R.id.password_text)
    EditText mPasswordText;

    @BindView(R.id.option_switch)
    ToggleSwitch mServerSwitch;

    private String mEmail;
    private String mPassword;
    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferenceHelper;

    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mEmailText.setHint(getString(R.string.email).toUpperCase());
        mPasswordText.setHint(getString(R.string.password).toUpperCase());

        // List order fixes the toggle positions: index 0 holds the "sg" option and index 1 the
        // "cn" option. initServerLocation and the change listener both depend on this order.
        final List<Option> serverList = new ArrayList<>();
        serverList.add(new Option(getString(R.string.singapore), "sg"));
        serverList.add(new Option(getString(R.string.china), "cn"));

        mServerSwitch.setEntries(getOptionLabels(serverList));
        mPreferenceHelper = PreferencesHelper.getInstance(getContext());
        // This runs before the change listener is attached, so setting the checked position here
        // cannot open the server switch screen.
        initServerLocation();
        mServerSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position) {
                // The position indexes straight into serverList, so tapping position 1 passes the
                // "cn" option. This fragment goes in as the third argument, and onFragmentReturn
                // handles the server-location return code.
                jumpToFragment(SwitchServerFragment.getInstance(serverList.get(position)), R.id.login_container_layout, LoginFragment.this);
            }
        });

        mProgressDialog = ProgressDialog.getInstance();
    }

    private List<String> getOptionLabels(List<Option> optionList) {

        final List<String> labelList = new ArrayList<>();

        for (Option option : optionList) {
            labelList.add(option.getLabel());
        }
        return labelList;
    }

    /**
     * Fills mEmail and mPassword, which triggerLogin then hands to LoginTask, so this must run
     * before execute. The email is lowercased and trimmed, while the password is only trimmed and
     * keeps its case. Both fields are checked even when the email fails, so both errors show at
     * once. setError(null) clears an error left from an earlier attempt.
     */
    private boolean validate() {

        boolean valid = true;
        mEmail = mEmailText.getText().toString().toLowerCase().trim();
        mPassword = mPasswordText.getText().toString().trim();

        if (mEmail.isEmpty()) {
            mEmailText.setError(getString(R.string.err_email_required));
            valid = false;
        } else if (!Utilities.validEmail(mEmail)) {
            mEmailText.setError(getString(R.string.err_email_pattern));
            valid = false;
        } else
            mEmailText.setError(null);

        if (mPassword.isEmpty()) {
            mPasswordText.setError(getString(R.string.err_password_required));
            valid = false;
        } else
            mPasswordText.setError(null);

        return valid;
    }

    @OnClick(R.id.login_image)
    void triggerLogin() {
        hideKeyboard();
        // When validation fails nothing is sent and no dialog appears; the field errors are the
        // only feedback.
        if (validate()) {
            mProgressDialog.show(getContext());
            new LoginTask(getContext(), new LoginTask.LoginListener() {

                @Override
                public void loginSuccessful(ParseUser user) {

                    mProgressDialog.hide();

                    final Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing the host activity means back from MainActivity does not return to
                    // this login screen.
                    getActivity().finish();
                }

                @Override
                public void failedToLogin(Exception error) {

                    mProgressDialog.hide();

                    // The exception and a fallback string resource both go to showToast; Utilities
                    // decides what text is shown.
                    Utilities.showToast(getContext(), error, R.string.err_login_failed);
                }
            }).execute(mEmail, mPassword);
        }
    }

    @OnClick(R.id.forgot_text)
    void triggerForgotPassword() {
        jumpToFragment(ResetPasswordFragment.getInstance(), R.id.login_container_layout);
    }

    @OnClick(R.id.signup_text)
    void triggerPrivacy() {
        jumpToFragment(PolicyFragment.getInstance("privacy"), R.id.login_container_layout);
    }

    /**
     * Any stored value other than "cn" checks position 0, the "sg" entry. getParseServerLocation
     * must not return null, or equals throws.
     */
    private void initServerLocation() {
        String serverLocation = mPreferenceHelper.getParseServerLocation();
        if (serverLocation.equals("cn"))
            mServerSwitch.setCheckedPosition(1);
        else
            mServerSwitch.setCheckedPosition(0);
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {
        // Other return codes fall through the switch and are ignored.
        final int returnCode = bundle.getInt("returncode");
        switch (returnCode) {
            // returned from the server switch confirmation
            case Constants.RETURN_CODE_SERVER_LOCATION:
                // If the user declined the change, the toggle is set back to the stored location
                // so it no longer shows the rejected choice.
                if (!bundle.getBoolean("confirmed")) {
                    initServerLocation();
                }
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_login;
    }
}
