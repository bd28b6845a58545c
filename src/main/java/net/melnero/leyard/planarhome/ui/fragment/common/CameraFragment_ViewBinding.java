/*
 * Attaches CameraFragment's camera and menu fields to views found by id in the inflated layout and
 * sends clicks on the capture area to capture(). unbind clears those references and the click
 * listener.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;

import androidx.camera.view.CameraView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  private View captureLayoutView;

  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraView.class);
    target.mMenuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'mMenuView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.capture_layout, "method 'capture'");
    captureLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.capture();
      }
    });
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // Clearing target first means a second unbind fails fast here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mMenuView = null;

    captureLayoutView.setOnClickListener(null);
    captureLayoutView = null;
  }
}
