/*
 * Binds the reset screen's layout, card and password field into the fragment and routes taps on
 * the cancel and OK images to its cancel and resetDevice methods. Each click goes through a
 * debounced listener. unbind clears the fields and detaches both listeners, and it may be called
 * only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ResetDeviceFragment_ViewBinding implements Unbinder {
  private ResetDeviceFragment target;

  /**
   * The cancel and OK images have no fields in the fragment, so these references are the only way
   * unbind can reach them.
   */
  private View cancelImageView;

  private View okImageView;

  public ResetDeviceFragment_ViewBinding(final ResetDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.mResetLayout = Utils.findRequiredViewAsType(source, R.id.reset_layout, "field 'mResetLayout'", LinearLayout.class);
    target.mResetView = Utils.findRequiredViewAsType(source, R.id.reset_view, "field 'mResetView'", CardView.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
    // This lookup is bound to a method only, so the view is checked for presence but never cast.
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'resetDevice'");
    okImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetDevice();
      }
    });
  }

  @Override
  public void unbind() {
    ResetDeviceFragment target = this.target;
    // After the first unbind the target is null, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResetLayout = null;
    target.mResetView = null;
    target.mPasswordText = null;

    // Removing the listeners drops the inner classes that capture the fragment.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
