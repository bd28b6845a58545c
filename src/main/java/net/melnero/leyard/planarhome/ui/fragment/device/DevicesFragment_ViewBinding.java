/*
 * Binds the device list fragment's views into its fields and attaches a debounced click handler
 * for the add-device image. The constructor looks up each required view by id under the source
 * view, casts it and assigns it to the target; a missing or wrongly typed view fails right there.
 * unbind reverses this by clearing the fields and detaching the listener. It can run only once per
 * binding.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class DevicesFragment_ViewBinding implements Unbinder {
  private DevicesFragment target;

  /**
   * Holds the clicked view itself so unbind can detach its listener after the target's field has
   * been nulled.
   */
  private View addDeviceImageView;

  public DevicesFragment_ViewBinding(final DevicesFragment target, View source) {
    this.target = target;

    View view;
    target.mNoDeviceLayout = Utils.findRequiredViewAsType(source, R.id.no_device_layout, "field 'mNoDeviceLayout'", RelativeLayout.class);
    // One lookup serves both the field and the click method, so the same view is cast, stored and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.add_device_image, "field 'mAddDeviceImage' and method 'toggleAddDevice'");
    target.mAddDeviceImage = Utils.castView(view, R.id.add_device_image, "field 'mAddDeviceImage'", ImageView.class);
    addDeviceImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleAddDevice();
      }
    });
    target.mDeviceLayout = Utils.findRequiredViewAsType(source, R.id.device_layout, "field 'mDeviceLayout'", RelativeLayout.class);
    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type_view, "field 'mTypeView'", RecyclerView.class);
    target.mRotateImage = Utils.findRequiredViewAsType(source, R.id.rotate_image, "field 'mRotateImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DevicesFragment target = this.target;
    // The target reference is the only marker of a live binding, so a second unbind throws instead
    // of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoDeviceLayout = null;
    target.mAddDeviceImage = null;
    target.mDeviceLayout = null;
    target.mTypeView = null;
    target.mRotateImage = null;

    // The listener's inner class holds the target, so detaching it stops the view from keeping the
    // fragment reachable.
    addDeviceImageView.setOnClickListener(null);
    addDeviceImageView = null;
  }
}
