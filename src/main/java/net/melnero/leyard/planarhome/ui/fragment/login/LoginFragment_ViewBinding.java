/*
 * Connects LoginFragment to its inflated layout. The constructor looks up the email field,
 * password field and server toggle by id and assigns them into the fragment. It then wires the
 * login image, forgot text and signup text to triggerLogin, triggerForgotPassword and
 * triggerPrivacy. Each required lookup fails with the given description if the id is missing or
 * the view has the wrong class. unbind reverses all of this and may run only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

import net.melnero.leyard.planarhome.R;

public class LoginFragment_ViewBinding implements Unbinder {
    private LoginFragment target;

    /**
     * The clicked views are kept only so unbind can remove their listeners later.
     */
    private View loginImageView;
    private View forgotTextView;
    private View signupTextView;

    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'mEmailText'", EditText.class);
        target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
        target.mServerSwitch = Utils.findRequiredViewAsType(source, R.id.option_switch, "field 'mServerSwitch'", ToggleSwitch.class);
        view = Utils.findRequiredView(source, R.id.login_image, "method 'triggerLogin'");
        loginImageView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on login does not
        // start two LoginTask runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.triggerLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.forgot_text, "method 'triggerForgotPassword'");
        forgotTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.triggerForgotPassword();
            }
        });

        // The signup_text view calls triggerPrivacy, which opens the policy screen, not a sign-up
        // form.
        view = Utils.findRequiredView(source, R.id.signup_text, "method 'triggerPrivacy'");
        signupTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.triggerPrivacy();
            }
        });
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // A second call throws here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmailText = null;
        target.mPasswordText = null;
        target.mServerSwitch = null;

        loginImageView.setOnClickListener(null);
        loginImageView = null;
        forgotTextView.setOnClickListener(null);
        forgotTextView = null;
        signupTextView.setOnClickListener(null);
        signupTextView = null;
    }
}
