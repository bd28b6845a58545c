/*
 * Runs the sign-up screen and mirrors the login flow. initViews sets uppercase hints, fills the
 * two-entry server toggle and checks it from the stored location. Tapping the sign-up image
 * validates the inputs and runs SignupTask under a progress dialog. On success it opens
 * MainActivity and finishes the host activity; on failure it shows a toast. Toggle changes open
 * SwitchServerFragment, and onFragmentReturn restores the toggle if the change was not confirmed.
 * The privacy text opens WebFragment.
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
import net.melnero.leyard.planarhome.task.SignupTask;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.SwitchServerFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.WebFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class SignupFragment extends BaseFragment {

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

    public static SignupFragment getInstance() {
        return new SignupFragment();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mEmailText.setHint(getString(R.string.email).toUpperCase());

        mPasswordText.setHint(getString(R.string.password).toUpperCase());

        // Index 0 is the "sg" option and index 1 is "cn". initServerLocation and the change
        // listener both rely on this order.
        final List<Option> serverList = new ArrayList<>();
        serverList.add(new Option(getString(R.string.singapore), "sg"));
        serverList.add(new Option(getString(R.string.china), "cn"));

        mServerSwitch.setEntries(getOptionLabels(serverList));
        mPreferenceHelper = PreferencesHelper.getInstance(getContext());
        // Runs before the change listener exists, so setting the initial checked position cannot
        // open the server switch screen.
        initServerLocation();
        mServerSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position) {
                // The position selects from serverList, so position 0 passes "sg". This fragment
                // goes in as the third argument so the server-location return code reaches
                // onFragmentReturn.
                jumpToFragment(SwitchServerFragment.getInstance(serverList.get(position)), R.id.login_container_layout, SignupFragment.this);
            }
        });

        mProgressDialog = ProgressDialog.getInstance();
    }

    private List<String> getOptionLabels(List<Option> optionList) {

        List<String> labelList = new ArrayList<>();

        for (Option option : optionList) {
            labelList.add(option.getLabel());
        }
        return labelList;
    }

    /**
     * Stores the lowercased, trimmed email and the trimmed password for triggerSignup to pass to
     * SignupTask. Both fields are checked on every call, so both errors can show together. A
     * passing field has any old error cleared.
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

    @OnClick(R.id.signup_image)
    void triggerSignup() {

        hideKeyboard();
        // Invalid input stops here: no task runs and no dialog is shown.
        if (validate()) {
            mProgressDialog.show(getContext());
            new SignupTask(getContext(), new SignupTask.SignupListener() {

                @Override
                public void signupSuccessful(ParseUser user) {
                    mProgressDialog.hide();

                    final Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing the host activity keeps back navigation from MainActivity off the
                    // sign-up screen.
                    getActivity().finish();
                }

                @Override
                public void failedToSignup(Exception error) {
                    mProgressDialog.hide();
                    // The exception and the fallback string resource go to showToast, which picks
                    // the text.
                    Utilities.showToast(getContext(), error, R.string.err_signup_failed);
                }
            }).execute(mEmail, mPassword);
        }
    }

    /**
     * Any stored value other than "cn" checks position 0. A null stored value would make equals
     * throw.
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
        // Return codes other than the server-location one are ignored.
        final int returnCode = bundle.getInt("returncode");
        switch (returnCode) {
            // returned from the server switch confirmation
            case Constants.RETURN_CODE_SERVER_LOCATION:
                // A declined switch puts the toggle back on the stored location.
                if (!bundle.getBoolean("confirmed")) {
                    initServerLocation();
                }
                break;
        }
    }

    @OnClick(R.id.txt_privacy)
    void showPrivacy() {
        // Passes the key "privacy" to WebFragment and uses the two-argument jumpToFragment, so
        // this fragment is not passed on.
        jumpToFragment(WebFragment.getInstance("privacy"), R.id.login_container_layout);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_signup;
    }
}
