/*
 * Scans for nearby Wi‑Fi networks, lists them, and hands the one the user taps back to the screen
 * that opened it. initViews builds the list and a broadcast receiver; startScan then registers
 * that receiver for scan-result broadcasts and starts a scan. Each broadcast merges new SSIDs into
 * mWifiList. The refresh menu clears the list and repeats the registration and scan, and onDestroy
 * drops the registration. A tap puts the network in mData with RETURN_CODE_WIFI and goes back.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.Wifi;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.profile.adapter.WifiAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class WifiFragment extends BaseFragment implements BackgroundImageListener {
  @BindView(R.id.background_image) ImageView mBackgroundImage;
  @BindView(R.id.top_menu_view) RecyclerView mTopMenuView;
  @BindView(R.id.wifi_view) RecyclerView mWifiView;

  private WifiAdapter mWifiAdapter;
  /**
   * Shared by the adapter and the receiver; holds at most one entry per SSID and is re-sorted
   * after each addition.
   */
  private List<Wifi> mWifiList;

  protected MenuAdapter mTopMenuAdapter;
  protected List<Menu> mTopMenuList;

  private WifiManager mWifiManager;
  /**
   * Registered in startScan and unregistered in toggleReload and onDestroy, so each registration
   * is matched by one unregister.
   */
  private BroadcastReceiver mWifiScanReceiver;

  public static WifiFragment getInstance() {
    return new WifiFragment();
  }

  /**
   * Loads the current user's background image; runs at startup and again on
   * backgroundImageUpdated.
   */
  private void updateBackgroundImage() {
    ShowObjectImageTask task = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
    task.execute("background", "false");
  }

  @Override
  protected int getContentViewId() {
    return R.layout.fragment_wifi;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    updateBackgroundImage();
    initializeTopMenus();
    mWifiList = new ArrayList<>();
    mWifiAdapter = new WifiAdapter(getContext(), mWifiList, new WifiAdapter.WifiListener() {
      @Override
      public void wifiClicked(int position, Wifi wifi) {
        // The keys returncode and wifi match what WifiSettingFragment.onFragmentReturn reads to
        // fill its SSID field.
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_WIFI);
        mData.putParcelable("wifi", wifi);
        onBackPressed();
      }
    });
    mWifiView.setAdapter(mWifiAdapter);
    mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // On API 23 and later, where scan results depend on location services, a disabled service only
    // shows a toast; the scan still starts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Utilities.isLocationServiceEnabled(getContext())) {
        Utilities.showToast(getContext(), null, R.string.err_gps_disabled);
      }
    }
    mWifiScanReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        // Each broadcast carries the full result set, so networks already listed are skipped by
        // SSID; e.g. if HomeNet is listed, a second HomeNet result at another level is not added
        // and the listed level stays as it was.
        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        for (ScanResult result : scanResultList) {
          boolean exist = false;
          for (Wifi wifi : mWifiList) {
            if (wifi.getSsid().equals(result.SSID)) {
              exist = true;
              break;
            }
          }
          if (!exist) {
            Wifi newOne = new Wifi(result.SSID, result.level);
            mWifiList.add(newOne);
            Collections.sort(mWifiList);
            mWifiAdapter.notifyDataSetChanged();
          }
        }
      }
    };
    startScan();
  }

  private void startScan() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    // The receiver is registered before the scan starts, so the results broadcast for this scan is
    // not missed.
    getActivity().registerReceiver(mWifiScanReceiver, intentFilter);
    mWifiManager.startScan();
  }

  /**
   * Releases the receiver registration made by the latest startScan.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // unregister wifi scan receiver
    getActivity().unregisterReceiver(mWifiScanReceiver);
  }

  protected void initializeTopMenus() {
    mTopMenuList = new ArrayList<>();
    mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP));
    // Second menu entry, so the grid has two columns: back on the left, refresh on the right.
    mTopMenuList.add(new Menu(R.drawable.refresh, R.string.empty, true, true, -1, Gravity.RIGHT | Gravity.TOP));
    mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
      @Override
      public void menuClicked(int position, Menu menu) {
        int resId = menu.getImageId();
        if (resId == R.drawable.back) {
          onBackPressed();
        } else if (resId == R.drawable.refresh) {
          toggleReload();
        }
      }
    });
    mTopMenuView.setAdapter(mTopMenuAdapter);
    mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
    mTopMenuView.setHasFixedSize(true);
  }

  /**
   * Clearing and notifying first empties the screen; the receiver is unregistered before startScan
   * registers it again, keeping a single registration.
   */
  private void toggleReload() {
    // reload data
    mWifiList.clear();
    mWifiAdapter.notifyDataSetChanged();
    getActivity().unregisterReceiver(mWifiScanReceiver);
    // start scan again
    startScan();
  }

  @Override
  public void backgroundImageUpdated() {
    updateBackgroundImage();
  }
}
