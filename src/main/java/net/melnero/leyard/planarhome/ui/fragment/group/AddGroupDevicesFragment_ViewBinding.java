/*
 * Looks up AddGroupDevicesFragment's views in the inflated source view and writes them into the
 * fragment's fields. It also routes taps on the back and next images to the fragment's backStep
 * and nextStep methods through debouncing click listeners. The constructor does all of the binding
 * at once. unbind reverses it, can run only once, and clears both the target and the kept click
 * views.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class AddGroupDevicesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses a null here to detect a second
   * call and throw.
   */
  private AddGroupDevicesFragment target;

  /**
   * This and nextImageView keep the clicked views apart from the fragment's fields, so unbind can
   * still detach the listeners after those fields have been nulled.
   */
  private View backImageView;

  private View nextImageView;

  public AddGroupDevicesFragment_ViewBinding(final AddGroupDevicesFragment target, View source) {
    this.target = target;

    View view;
    target.mDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'mDeviceView'", RecyclerView.class);
    target.mAddDeviceHintText = Utils.findRequiredViewAsType(source, R.id.add_device_hint_text, "field 'mAddDeviceHintText'", TextView.class);
    // findRequiredView throws if back_image is missing, so a layout without it fails when binding
    // rather than when tapped.
    view = Utils.findRequiredView(source, R.id.back_image, "field 'mBackImage' and method 'backStep'");
    target.mBackImage = Utils.castView(view, R.id.back_image, "field 'mBackImage'", ImageView.class);
    backImageView = view;
    // The debouncing listener ignores further taps until the main thread has handled the current
    // one, so a quick double tap calls backStep once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_image, "field 'mNextImage' and method 'nextStep'");
    target.mNextImage = Utils.castView(view, R.id.next_image, "field 'mNextImage'", ImageView.class);
    nextImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", EditText.class);
  }

  @Override
  public void unbind() {
    AddGroupDevicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceView = null;
    target.mAddDeviceHintText = null;
    target.mBackImage = null;
    target.mNextImage = null;
    target.mNameText = null;

    // Listeners are cleared through the kept views rather than the target's fields, because those
    // fields were set to null just above.
    backImageView.setOnClickListener(null);
    backImageView = null;
    nextImageView.setOnClickListener(null);
    nextImageView = null;
  }
}
