/*
 * Wires an OptionFragment to its inflated layout. The constructor looks up the option layout, card
 * and toggle switch into the fragment's fields, and attaches click handlers that send the cancel
 * and ok images to cancel() and confirm(). unbind() undoes all of it and may run only once per
 * instance.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

import net.melnero.leyard.planarhome.R;

@SuppressWarnings("UnusedAssignment")
public class OptionFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind(); null marks an instance that is already
   * unbound.
   */
  private OptionFragment target;

  /**
   * Click sources kept only so unbind() can remove their listeners; okImageView below plays the
   * same role.
   */
  private View cancelImageView;

  private View okImageView;

  public OptionFragment_ViewBinding(final OptionFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field or method name in its message if the id is absent
    // from source or the view has another type.
    target.mOptionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'mOptionLayout'", LinearLayout.class);
    target.mOptionView = Utils.findRequiredViewAsType(source, R.id.option_view, "field 'mOptionView'", CardView.class);
    target.mOptionSwitch = Utils.findRequiredViewAsType(source, R.id.option_switch, "field 'mOptionSwitch'", ToggleSwitch.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'confirm'");
    okImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    OptionFragment target = this.target;
    // A second call finds target already null and throws, instead of touching views that were
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionLayout = null;
    target.mOptionView = null;
    target.mOptionSwitch = null;

    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
