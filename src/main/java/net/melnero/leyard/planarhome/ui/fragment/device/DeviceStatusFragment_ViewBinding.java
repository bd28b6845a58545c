/*
 * Binds the status fragment's view fields to views in its inflated layout and clears them again.
 * The constructor finds each view by id in the source view and assigns it to the matching field of
 * the fragment, failing when a view is missing or has another type. unbind nulls every field and
 * drops the fragment, which lets the fragment tell afterwards that its views are gone.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;

public class DeviceStatusFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as used.
   */
  private DeviceStatusFragment target;

  @UiThread
  public DeviceStatusFragment_ViewBinding(DeviceStatusFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.mStatusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'mStatusLayout'", LinearLayout.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusView'", CardView.class);
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
    target.mLastUpdatedText = Utils.findRequiredViewAsType(source, R.id.last_updated_text, "field 'mLastUpdatedText'", TextView.class);
    target.mPwmText = Utils.findRequiredViewAsType(source, R.id.pwm_text, "field 'mPwmText'", TextView.class);
    target.mGpioText = Utils.findRequiredViewAsType(source, R.id.gpio_text, "field 'mGpioText'", TextView.class);
    target.mGroupText = Utils.findRequiredViewAsType(source, R.id.group_text, "field 'mGroupText'", TextView.class);
    target.mFirmwareText = Utils.findRequiredViewAsType(source, R.id.firmware_text, "field 'mFirmwareText'", TextView.class);
    target.mRssiBar = Utils.findRequiredViewAsType(source, R.id.rssi_bar, "field 'mRssiBar'", CircularSeekBar.class);
    target.mRssiText = Utils.findRequiredViewAsType(source, R.id.rssi_text, "field 'mRssiText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceStatusFragment target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The nulled fields are what the fragment's broadcast receiver checks through mLastUpdatedText
    // before touching views.
    target.mStatusLayout = null;
    target.mStatusView = null;
    target.mStatusText = null;
    target.mLastUpdatedText = null;
    target.mPwmText = null;
    target.mGpioText = null;
    target.mGroupText = null;
    target.mFirmwareText = null;
    target.mRssiBar = null;
    target.mRssiText = null;
  }
}
