/*
 * Fills WifiSettingFragment's four form fields by id and attaches click handlers to the cancel and
 * search images, besides the ok image. Each image's view is kept in a field so unbind can detach
 * its listener after the fragment's view fields are cleared. unbind can run only once; a second
 * call throws IllegalStateException. Every lookup is a required find, so a layout lacking any of
 * these ids fails when the binding is built.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

/**
 * Wires the cancel, ok and search images to fragment methods. The ok image calls
 * saveWifiSetting, which submits the form.
 */
public class WifiSettingFragment_ViewBinding implements Unbinder {
  private WifiSettingFragment target;

  private View viewCancelImage;
  private View viewSearchImage;
  private View viewOkImage;

  public WifiSettingFragment_ViewBinding(final WifiSettingFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn; the per-image fields keep the references unbind
    // needs.
    View view;
    target.mConfigLayout = Utils.findRequiredViewAsType(source, R.id.config_layout, "field 'mConfigLayout'", LinearLayout.class);
    target.mConfigView = Utils.findRequiredViewAsType(source, R.id.config_view, "field 'mConfigView'", CardView.class);
    target.mSSIDText = Utils.findRequiredViewAsType(source, R.id.ssid_text, "field 'mSSIDText'", EditText.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    viewCancelImage = view;
    // Debounced listeners ignore rapid repeat taps before calling the fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'saveWifiSetting'");
    viewOkImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveWifiSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_image, "method 'toggleScanWifi'");
    viewSearchImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleScanWifi();
      }
    });
  }

  @Override
  public void unbind() {
    WifiSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfigLayout = null;
    target.mConfigView = null;
    target.mSSIDText = null;
    target.mPasswordText = null;

    // Listeners are detached through the kept views, since no fragment field holds these images.
    viewCancelImage.setOnClickListener(null);
    viewCancelImage = null;
    viewSearchImage.setOnClickListener(null);
    viewSearchImage = null;
    viewOkImage.setOnClickListener(null);
    viewOkImage = null;
  }
}
