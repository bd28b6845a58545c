/*
 * Extends the ConfirmFragment binding: super binds the parent's views, and this class adds the
 * cancel image, which calls SwitchServerFragment.cancel().
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment_ViewBinding;

@SuppressWarnings("UnusedAssignment")
public class SwitchServerFragment_ViewBinding extends ConfirmFragment_ViewBinding {
  /**
   * Separate from the parent's own target field; it guards only this class's unbind.
   */
  private SwitchServerFragment target;

  private View cancelImageView;

  public SwitchServerFragment_ViewBinding(final SwitchServerFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    // Debounced, so rapid taps produce one cancel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelImageView.setOnClickListener(null);
    cancelImageView = null;

    // The class's own listener is cleared before super.unbind() releases the parent's bindings.
    super.unbind();
  }
}
