/*
 * Binds ToggleOptionFragment to its layout. The panel, card and labelled switch go into the
 * fragment's fields, and the cancel and ok images call cancel() and confirmed(). unbind() may be
 * called once; it clears the fields and both listeners.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.angads25.toggle.widget.LabeledSwitch;

import net.melnero.leyard.planarhome.R;

@SuppressWarnings("UnusedAssignment")
public class ToggleOptionFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind(); its null state is how a second unbind is caught.
   */
  private ToggleOptionFragment target;

  private View cancelImageView;

  private View okImageView;

  public ToggleOptionFragment_ViewBinding(final ToggleOptionFragment target, View source) {
    this.target = target;

    View view;
    target.mOptionLayout = Utils.findRequiredViewAsType(source, R.id.option_layout, "field 'mOptionLayout'", LinearLayout.class);
    target.mOptionView = Utils.findRequiredViewAsType(source, R.id.option_view, "field 'mOptionView'", CardView.class);
    // The view with id toggle_switch must be a LabeledSwitch, otherwise binding fails with the
    // quoted field name.
    target.mToggleSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_switch, "field 'mToggleSwitch'", LabeledSwitch.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'confirmed'");
    okImageView = view;
    // The debouncing listener ignores a click that follows the previous one too closely, so
    // confirmed() runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.confirmed();
      }
    });
  }

  @Override
  public void unbind() {
    ToggleOptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionLayout = null;
    target.mOptionView = null;
    target.mToggleSwitch = null;

    // Removing the listeners stops the views from holding a reference to the fragment through the
    // anonymous classes.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
