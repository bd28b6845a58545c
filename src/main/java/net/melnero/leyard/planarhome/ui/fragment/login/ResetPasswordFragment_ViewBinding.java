/*
 * Attaches ResetPasswordFragment to its layout. The constructor finds the reset layout, card and
 * email field by id and assigns them into the fragment. It then wires the cancel and ok images to
 * cancel and resetPassword with debounced click listeners. unbind clears all three fields and both
 * listeners, and it throws if the bindings were already cleared.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
    private ResetPasswordFragment target;

    /**
     * Kept only so unbind can remove the listeners it set.
     */
    private View cancelImageView;
    private View okImageView;

    public ResetPasswordFragment_ViewBinding(final ResetPasswordFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws with its description if the id is absent or the view is not of the
        // given class.
        target.mResetLayout = Utils.findRequiredViewAsType(source, R.id.reset_layout, "field 'mResetLayout'", LinearLayout.class);
        target.mResetView = Utils.findRequiredViewAsType(source, R.id.reset_view, "field 'mResetView'", CardView.class);
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'mEmailText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
        cancelImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });

        view = Utils.findRequiredView(source, R.id.ok_image, "method 'resetPassword'");
        okImageView = view;
        // Debounced so that a quick double tap on ok does not start two ResetPasswordTask runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        ResetPasswordFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail at the check above.
        this.target = null;

        target.mResetLayout = null;
        target.mResetView = null;
        target.mEmailText = null;

        cancelImageView.setOnClickListener(null);
        cancelImageView = null;
        okImageView.setOnClickListener(null);
        okImageView = null;
    }
}
