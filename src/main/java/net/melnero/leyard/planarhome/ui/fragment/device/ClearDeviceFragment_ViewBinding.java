/*
 * Binds ClearDeviceFragment's three view fields and its two image-button click handlers to the
 * inflated views, and undoes this in unbind. The constructor looks up each view by id, and each
 * lookup throws if the view is missing. unbind may run only once.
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

public class ClearDeviceFragment_ViewBinding implements Unbinder {
  private ClearDeviceFragment target;

  private View cancelImageView;

  private View okImageView;

  public ClearDeviceFragment_ViewBinding(final ClearDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.mClearLayout = Utils.findRequiredViewAsType(source, R.id.clear_layout, "field 'mClearLayout'", LinearLayout.class);
    target.mClearView = Utils.findRequiredViewAsType(source, R.id.clear_view, "field 'mClearView'", CardView.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    // DebouncingOnClickListener ignores a click that follows too closely on the last one, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'clearDeviceGroups'");
    okImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearDeviceGroups();
      }
    });
  }

  @Override
  public void unbind() {
    ClearDeviceFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearLayout = null;
    target.mClearView = null;
    target.mPasswordText = null;

    // The listeners are removed so the views no longer reach the fragment after unbinding.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
