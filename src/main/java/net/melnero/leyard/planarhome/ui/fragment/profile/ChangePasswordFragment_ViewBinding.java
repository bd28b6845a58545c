/*
 * Looks up each view by id when constructed and throws if one is missing or of the wrong type. It
 * keeps the two clickable views so that unbind can detach their listeners before clearing every
 * field. Clicks go through DebouncingOnClickListener, which drops a second click that arrives
 * before the first has been handled on the main thread, so a quick double tap on ok starts only
 * one sign-in.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

/**
 * Binds the eight views of ChangePasswordFragment and wires the cancel and ok images to cancel and
 * changePassword.
 */
public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  /**
   * Held only so that unbind can remove the click listener set in the constructor.
   */
  private View cancelImageView;

  private View okImageView;

  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    target.mChangePasswordLayout = Utils.findRequiredViewAsType(source, R.id.change_password_layout, "field 'mChangePasswordLayout'", LinearLayout.class);
    target.mChangePasswordView = Utils.findRequiredViewAsType(source, R.id.change_password_view, "field 'mChangePasswordView'", CardView.class);
    target.mOldPasswordText = Utils.findRequiredViewAsType(source, R.id.old_password_text, "field 'mOldPasswordText'", EditText.class);
    target.mNewPasswordText = Utils.findRequiredViewAsType(source, R.id.new_password_text, "field 'mNewPasswordText'", EditText.class);
    target.mRePasswordText = Utils.findRequiredViewAsType(source, R.id.re_password_text, "field 'mRePasswordText'", EditText.class);
    target.mOldPasswordStatusImage = Utils.findRequiredViewAsType(source, R.id.old_password_status_image, "field 'mOldPasswordStatusImage'", ImageView.class);
    target.mNewPasswordStatusImage = Utils.findRequiredViewAsType(source, R.id.new_password_status_image, "field 'mNewPasswordStatusImage'", ImageView.class);
    target.mRePasswordStatusImage = Utils.findRequiredViewAsType(source, R.id.re_password_status_image, "field 'mRePasswordStatusImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls cancel directly from this class in the same package, so the bound methods cannot
        // be private.
        target.cancel();
      }
    });
    // ok_image is wired to changePassword, which runs the password change.
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'changePassword'");
    okImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // Unbinding twice throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChangePasswordLayout = null;
    target.mChangePasswordView = null;
    target.mOldPasswordText = null;
    target.mNewPasswordText = null;
    target.mRePasswordText = null;
    target.mOldPasswordStatusImage = null;
    target.mNewPasswordStatusImage = null;
    target.mRePasswordStatusImage = null;

    // The anonymous listeners capture target, so removing them drops the views' path back to the
    // fragment.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
