/*
 * Lets the signed-in user change their password from a card with three fields. The ok button first
 * validates the fields. It then signs in again with the stored username and the old password to
 * check it, and only if that succeeds runs ChangePasswordTask with the new password. A successful
 * change stores RETURN_CODE_PASSWORD_CHANGED in mData and goes back; a failed sign-in marks the
 * old password field invalid.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.parse.ParseUser;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.task.ChangePasswordTask;
import net.melnero.leyard.planarhome.task.LoginTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class ChangePasswordFragment extends BaseFragment {

    @BindView(R.id.change_password_layout) LinearLayout mChangePasswordLayout;
    @BindView(R.id.change_password_view) CardView mChangePasswordView;
    @BindView(R.id.old_password_text) EditText mOldPasswordText;
    @BindView(R.id.new_password_text) EditText mNewPasswordText;
    @BindView(R.id.re_password_text) EditText mRePasswordText;
    @BindView(R.id.old_password_status_image) ImageView mOldPasswordStatusImage;
    @BindView(R.id.new_password_status_image) ImageView mNewPasswordStatusImage;
    @BindView(R.id.re_password_status_image) ImageView mRePasswordStatusImage;

    private String mOldPassword, mNewPassword, mRePassword;
    private ProgressDialog mProgressDialog;

    public static ChangePasswordFragment getInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout is a square whose side is the screen width minus 40 dp, and the card radius
        // is half of that side less 30 dp. Example: a 1080 px screen at 3 px per dp gives size =
        // 1080 - 120 = 960 and radius = (960 - 90) / 2 = 435.
        int size = Utilities.getWidth(getContext()) - Utilities.dpToPixels(40, getContext());
        mChangePasswordLayout.getLayoutParams().height = size;
        mChangePasswordLayout.getLayoutParams().width = size;
        int radius = size - Utilities.dpToPixels(30, getContext());
        mChangePasswordView.setRadius(radius / 2);

        mOldPasswordText.setHint(getString(R.string.old_password_hint).toUpperCase());
        mNewPasswordText.setHint(getString(R.string.new_password_hint).toUpperCase());
        mRePasswordText.setHint(getString(R.string.re_password_hint).toUpperCase());

        mProgressDialog = ProgressDialog.getInstance();
    }

    /**
     * Runs every check even after one fails, so each status image is updated on every press.
     * Inputs are trimmed, so spaces at either end never reach the tasks. A mismatch between the
     * new and repeated password marks both invalid, overriding a valid mark set just above. Two
     * empty fields match each other but still fail the empty checks.
     */
    private boolean validate() {
        boolean valid = true;

        mOldPassword = mOldPasswordText.getText().toString().trim();
        mNewPassword = mNewPasswordText.getText().toString().trim();
        mRePassword = mRePasswordText.getText().toString().trim();

        if (mOldPassword.isEmpty()) {
            mOldPasswordStatusImage.setImageResource(R.drawable.invalid_input);
            valid = false;
        } else   {
            mOldPasswordStatusImage.setImageResource(R.drawable.valid_input);
        }
        if (mNewPassword.isEmpty()) {
            mNewPasswordStatusImage.setImageResource(R.drawable.invalid_input);
            valid = false;
        } else   {
            mNewPasswordStatusImage.setImageResource(R.drawable.valid_input);
        }
        if (mRePassword.isEmpty()) {
            mRePasswordStatusImage.setImageResource(R.drawable.invalid_input);
            valid = false;
        } else   {
            mRePasswordStatusImage.setImageResource(R.drawable.valid_input);
        }
        if (!mNewPassword.equals(mRePassword)) {
            mNewPasswordStatusImage.setImageResource(R.drawable.invalid_input);
            mRePasswordStatusImage.setImageResource(R.drawable.invalid_input);
            valid = false;
        }
        return valid;
    }

    @OnClick(R.id.cancel_image) void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image) void changePassword() {
        hideKeyboard();
        if (!validate())
            return;

        mProgressDialog.show(getContext());
        LoginTask loginTask = new LoginTask(getContext(), new LoginTask.LoginListener() {
            @Override
            public void loginSuccessful(ParseUser parseUser) {
                ChangePasswordTask changePasswordTask = new ChangePasswordTask(getContext(), new ChangePasswordTask.ChangePasswordListener() {
                    @Override
                    public void passwordChanged() {
                        // The return code is set before onBackPressed, so it is already in place
                        // when the fragment is left.
                        mData = new Bundle();
                        mData.putInt("returncode", Constants.RETURN_CODE_PASSWORD_CHANGED);
                        mProgressDialog.hide();
                        onBackPressed();
                    }

                    @Override
                    public void failedToChangePassword(Exception ex) {
                        // Each failure path hides the dialog and leaves the fields filled, so the
                        // user can correct them and press ok again.
                        mProgressDialog.hide();
                        Utilities.showToast(getContext(), ex, R.string.err_change_password);
                    }
                });
                changePasswordTask.execute(mNewPassword);
            }

            @Override
            public void failedToLogin(Exception ex) {
                mProgressDialog.hide();
                mOldPasswordStatusImage.setImageResource(R.drawable.invalid_input);
                Utilities.showToast(getContext(), ex, R.string.err_invalid_password);
            }
        });
        // The task receives the username and the old password that validate just stored. The
        // listener above starts the change only after this sign-in succeeds.
        loginTask.execute(ParseManager.getUsername(), mOldPassword);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_password;
    }
}
