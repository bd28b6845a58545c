/*
 * Connects ShareSettingFragment's annotated view fields and click methods to its inflated layout,
 * and undoes that in unbind. The constructor looks up each required view, failing if one is
 * missing or of the wrong type, and wires the generate, share and back views to debouncing click
 * listeners. It keeps those three views so unbind can later remove their listeners. unbind clears
 * every field and listener and can run only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ShareSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind call is detected.
   */
  private ShareSettingFragment target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor.
   */
  private View backImageView;

  private View shareLayoutView;

  private View generateLayoutView;

  public ShareSettingFragment_ViewBinding(final ShareSettingFragment target, View source) {
    this.target = target;

    View view;
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
    target.mSettingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'mSettingView'", RecyclerView.class);
    // generate_layout is both a field and a click target, so it is looked up once, then cast, and
    // the error text names both uses.
    view = Utils.findRequiredView(source, R.id.generate_layout, "field 'mGenerateLayout' and method 'generateQRCode'");
    target.mGenerateLayout = Utils.castView(view, R.id.generate_layout, "field 'mGenerateLayout'", RelativeLayout.class);
    generateLayoutView = view;
    // The debouncing listener drops a second click that arrives right after the first, so a double
    // tap does not start two share tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generateQRCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_layout, "field 'mShareLayout' and method 'shareQRCode'");
    target.mShareLayout = Utils.castView(view, R.id.share_layout, "field 'mShareLayout'", RelativeLayout.class);
    shareLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareQRCode();
      }
    });
    target.mGenerateImage = Utils.findRequiredViewAsType(source, R.id.generate_image, "field 'mGenerateImage'", ImageView.class);
    target.mShareImage = Utils.findRequiredViewAsType(source, R.id.share_image, "field 'mShareImage'", ImageView.class);
    target.mQRCodeLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'mQRCodeLayout'", LinearLayout.class);
    target.mQRCodeImage = Utils.findRequiredViewAsType(source, R.id.qrcode_image, "field 'mQRCodeImage'", ImageView.class);
    // back_image has no field, only a click method, so it is found but never cast.
    view = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
    backImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ShareSettingFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mNameText = null;
    target.mSettingView = null;
    target.mGenerateLayout = null;
    target.mShareLayout = null;
    target.mGenerateImage = null;
    target.mShareImage = null;
    target.mQRCodeLayout = null;
    target.mQRCodeImage = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the click
    // callbacks.
    generateLayoutView.setOnClickListener(null);
    generateLayoutView = null;
    shareLayoutView.setOnClickListener(null);
    shareLayoutView = null;
    backImageView.setOnClickListener(null);
    backImageView = null;
  }
}
