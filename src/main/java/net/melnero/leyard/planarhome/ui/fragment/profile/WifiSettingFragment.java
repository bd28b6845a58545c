/*
 * Shows a round form for an SSID and password and hands the entered values back to the screen that
 * opened it. The search image opens WifiFragment once Wi‑Fi is on and scan permissions are
 * granted, and the SSID picked there comes back through onFragmentReturn into the SSID field. OK
 * puts any non-empty values into mData with RETURN_CODE_WIFI_CONFIGURED before going back; cancel
 * goes back without setting mData.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Wifi;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class WifiSettingFragment extends BaseFragment {
  @BindView(R.id.config_layout) LinearLayout mConfigLayout;
  @BindView(R.id.config_view) CardView mConfigView;
  @BindView(R.id.ssid_text) EditText mSSIDText;
  @BindView(R.id.password_text) EditText mPasswordText;

  /**
   * Optional preset SSID from the arguments; null leaves the field empty.
   */
  private String mSsid;

  public static WifiSettingFragment getInstance(String ssid) {
    WifiSettingFragment f = new WifiSettingFragment();
    Bundle args = new Bundle();
    args.putString("wifissid", ssid);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSsid = getArguments().getString("wifissid");
  }

  @Override
  protected int getContentViewId() {
    return R.layout.fragment_wifi_configuration;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    // The form is a square 7/9 of the screen width, e.g. 1080 px gives 840 px; the card radius is
    // half of that minus 20dp, so if 20dp is 60 px the radius is (840 - 60) / 2 = 390.
    int width = Utilities.getWidth(getContext()) * 7 / 9;
    mConfigLayout.getLayoutParams().height = width;
    mConfigLayout.getLayoutParams().width = width;
    int padding = Utilities.dpToPixels(20.0F, getContext());
    mConfigView.setRadius((width - padding) / 2);
    mSSIDText.setHint(getString(R.string.wifi_ssid_preferred).toUpperCase());
    mPasswordText.setHint(getString(R.string.password).toUpperCase());
    if (mSsid != null)
      mSSIDText.setText(mSsid);
  }

  @OnClick(R.id.cancel_image)
  void cancel() {
    hideKeyboard();
    onBackPressed();
  }

  @OnClick(R.id.ok_image)
  void saveWifiSetting() {
    hideKeyboard();
    String ssid = mSSIDText.getText().toString().trim();
    String password = mPasswordText.getText().toString().trim();
    // The bundle is built only when at least one field has text, and each key is added only if its
    // own value is non-empty; e.g. SSID Home with a blank password yields returncode and wifissid
    // only. With both blank no result data is set.
    if (!ssid.isEmpty() || !password.isEmpty()) {
      mData = new Bundle();
      mData.putInt("returncode", Constants.RETURN_CODE_WIFI_CONFIGURED);
      if (!ssid.isEmpty())
        mData.putString("wifissid", ssid);
      if (!password.isEmpty())
        mData.putString("wifipassword", password);
    }
    onBackPressed();
  }

  @OnClick(R.id.search_image)
  void toggleScanWifi() {
    if (Utilities.isWifiEnabled(getContext())) {
      // Without permissions the jump waits for onPermissionGranted.
      if (!Utilities.permissionsGranted(getContext(), Constants.WIFI_SCAN_PERMISSIONS)) {
        requestPermissions(Constants.WIFI_SCAN_PERMISSIONS, Constants.REQUEST_CODE_WIFI_SCAN_PERMISSION);
      } else {
        jumpToFragment(WifiFragment.getInstance(), R.id.main_container_layout, this);
      }
    } else {
      Utilities.showToast(getContext(), null, getString(R.string.err_wifi_disabled));
    }
  }

  @Override
  protected void onPermissionGranted(int requestCode) {
    if (requestCode == Constants.REQUEST_CODE_WIFI_SCAN_PERMISSION)
      jumpToFragment(WifiFragment.getInstance(), R.id.main_container_layout, this);
  }

  @Override
  public void onFragmentReturn(Bundle bundle) {
    int returnCode = bundle.getInt("returncode");
    // Only a network picked in WifiFragment is handled; the password field is left as it was.
    if (returnCode == Constants.RETURN_CODE_WIFI) {
      Wifi wifi = bundle.getParcelable("wifi");
      mSSIDText.setText(wifi.getSsid());
    }
  }

}
