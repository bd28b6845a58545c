/*
 * Connects SignupFragment to its layout. The constructor assigns the email field, password field
 * and server toggle by id. It then wires the sign-up image to triggerSignup and the privacy text
 * to showPrivacy with debounced listeners. unbind nulls the three fields, detaches both listeners,
 * and throws if it has already run.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

import net.melnero.leyard.planarhome.R;

public class SignupFragment_ViewBinding implements Unbinder {
    private SignupFragment target;

    /**
     * Kept only so unbind can detach the listeners set below.
     */
    private View signupImageView;
    private View txtPrivacyView;

    public SignupFragment_ViewBinding(final SignupFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws with the quoted description if the id is missing or the view has a
        // different class.
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'mEmailText'", EditText.class);
        target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
        target.mServerSwitch = Utils.findRequiredViewAsType(source, R.id.option_switch, "field 'mServerSwitch'", ToggleSwitch.class);
        view = Utils.findRequiredView(source, R.id.signup_image, "method 'triggerSignup'");
        signupImageView = view;
        // The sign-up image calls triggerSignup, which starts SignupTask. Debouncing limits repeat
        // submissions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.triggerSignup();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_privacy, "method 'showPrivacy'");
        txtPrivacyView = view;
        // Debouncing here keeps a double tap from pushing two privacy screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPrivacy();
            }
        });
    }

    @Override
    public void unbind() {
        SignupFragment target = this.target;
        // The null check turns a second unbind into an IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmailText = null;
        target.mPasswordText = null;
        target.mServerSwitch = null;

        signupImageView.setOnClickListener(null);
        signupImageView = null;
        txtPrivacyView.setOnClickListener(null);
        txtPrivacyView = null;
    }
}
