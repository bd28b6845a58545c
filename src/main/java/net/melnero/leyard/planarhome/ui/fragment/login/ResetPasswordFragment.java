/*
 * Runs the password-reset screen. initViews sizes a square layout and rounds its card. The ok
 * image validates the email and runs ResetPasswordTask under a progress dialog. On success a toast
 * confirms and the screen goes back; on failure only a toast is shown and the user stays here.
 * Cancel hides the keyboard and goes back.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.task.ResetPasswordTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public class ResetPasswordFragment extends BaseFragment {

    @BindView(R.id.reset_layout)
    LinearLayout mResetLayout;

    @BindView(R.id.reset_view)
    CardView mResetView;

    @BindView(R.id.email_text)
    EditText mEmailText;

    private String mEmail;
    private ProgressDialog mProgressDialog;

    public static ResetPasswordFragment getInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The side length is 7/9 of Utilities.getWidth, and it multiplies before it divides so
        // integer math keeps precision. For example, 1080 gives 7560 / 9 = 840.
        int surfaceWidth = Utilities.getWidth(getContext()) * 7 / 9;
        mResetLayout.getLayoutParams().height = surfaceWidth;
        mResetLayout.getLayoutParams().width = surfaceWidth;
        // The radius is half of the side minus 20dp in pixels. If 20dp came to 60 px, then 840 -
        // 60 = 780 and 780 / 2 = 390. Odd values truncate in the integer division.
        int surfaceViewRadius = surfaceWidth - Utilities.dpToPixels(20.0F, getContext());
        mResetView.setRadius(surfaceViewRadius / 2);

        mEmailText.setHint(getString(R.string.email_address).toUpperCase());

        mProgressDialog = ProgressDialog.getInstance();
    }

    /**
     * Only the email is checked here. It is lowercased and trimmed, and the empty case and the
     * pattern case get separate errors. A valid email clears any earlier error.
     */
    private boolean validate() {

        boolean valid = true;
        mEmail = mEmailText.getText().toString().toLowerCase().trim();

        if (mEmail.isEmpty()) {
            mEmailText.setError(getString(R.string.err_email_required));
            valid = false;
        } else if (!Utilities.validEmail(mEmail)) {
            mEmailText.setError(getString(R.string.err_email_pattern));
            valid = false;
        } else
            mEmailText.setError(null);

        return valid;
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void resetPassword() {

        hideKeyboard();
        // When validation fails no task starts and the dialog is not shown.
        if (validate()) {
            mProgressDialog.show(getContext());

            new ResetPasswordTask(getContext(), new ResetPasswordTask.ResetPasswordListener() {

                @Override
                public void resetPasswordSuccessful() {

                    mProgressDialog.hide();

                    // Passes null for the error here and in the failure branch, unlike login,
                    // leaving only the string resource for showToast.
                    Utilities.showToast(getContext(), null, R.string.info_reset_email_sent);
                    // onBackPressed leaves the reset screen once the reset email is reported sent.
                    onBackPressed();
                }

                @Override
                public void failedToResetPassword(Exception error) {

                    mProgressDialog.hide();

                    Utilities.showToast(getContext(), null, R.string.err_send_reset_email);
                }
            }).execute(mEmail);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_reset_password;
    }
}
