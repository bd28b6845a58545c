/*
 * Lets the user pick a switch type from a three-item horizontal carousel, then starts programming
 * a switch of that type for the location passed in the arguments. Scrolling the carousel sets
 * mType and calls initData, which refreshes the label, hint and next-button image from resources
 * named after the type. Tapping the next image first checks that the location has groups of that
 * type. It then opens a toggle chooser for SCN, or goes on to AddSwitchFragment, asking for BLE
 * scan permissions first when they are missing. onPermissionGranted and onFragmentReturn resume
 * that flow with the mType and mWithToggle kept in fields.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.SwitchType;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.profile.adapter.SwitchTypeAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class SwitchTypeFragment extends BaseFragment implements BackgroundImageListener {
  @BindView(R.id.background_image) ImageView mBackgroundImage;
  @BindView(R.id.top_menu_view) RecyclerView mTopMenuView;
  @BindView(R.id.type_view) RecyclerView mTypeView;
  @BindView(R.id.next_image) ImageView mNextImage;
  @BindView(R.id.type_text) TextView mTypeText;
  @BindView(R.id.hint_text) TextView mHintText;

  /**
   * Read from the arguments in onCreate and passed on to the group count check and to
   * AddSwitchFragment.
   */
  private Location mLocation;
  private List<SwitchType> mTypeList;
  /**
   * Type code of the centered carousel item: DMB, SCN or TNL. It starts as DMB in initViews and is
   * read again after permission requests and fragment returns.
   */
  private String mType;
  /**
   * Whether the switch is added with toggle: forced false for DMB and TNL, taken from the
   * chooser's result for SCN.
   */
  private boolean mWithToggle;

  protected MenuAdapter mTopMenuAdapter;
  protected List<Menu> mTopMenuList;

  private SwitchTypeAdapter mTypeAdapter;

  /**
   * The location is stored under the key location, which onCreate reads back.
   */
  public static SwitchTypeFragment getInstance(Location location) {
    SwitchTypeFragment f = new SwitchTypeFragment();
    Bundle args = new Bundle();
    args.putParcelable("location", location);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLocation = getArguments().getParcelable("location");
  }

  /**
   * Loads the current user's background into mBackgroundImage; runs at startup and again whenever
   * backgroundImageUpdated fires.
   */
  private void updateBackgroundImage() {
    ShowObjectImageTask task = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
    task.execute("background", "false");
  }

  @Override
  protected int getContentViewId() {
    return R.layout.fragment_switch_type;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    updateBackgroundImage();
    initializeTopMenus();
    // The list order must match the switch in onCenterItemChanged: index 0 is DMB, 1 is SCN, 2 is
    // TNL.
    mTypeList = new ArrayList<>();
    mTypeList.add(new SwitchType(0, "DMB", Utilities.getTypeName(getContext(), "DMB")));
    mTypeList.add(new SwitchType(1, "SCN", Utilities.getTypeName(getContext(), "SCN")));
    mTypeList.add(new SwitchType(2, "TNL", Utilities.getTypeName(getContext(), "TNL")));
    mTypeAdapter = new SwitchTypeAdapter(getContext(), mTypeList);
    CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
    layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
    layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
      @Override
      public void onCenterItemChanged(final int adapterPosition) {
        // Maps carousel position to type code; any other position leaves mType and the views
        // unchanged.
        switch (adapterPosition) {
          case 0:
            mType = "DMB";
            initData();
            break;
          case 1:
            mType = "SCN";
            initData();
            break;
          case 2:
            mType = "TNL";
            initData();
            break;
        }
      }
    });
    mTypeView.setAdapter(mTypeAdapter);
    mTypeView.setLayoutManager(layoutManager);
    mTypeView.setHasFixedSize(true);
    mTypeView.addOnScrollListener(new CenterScrollListener());
    // Sets the starting type to match item 0 and fills its views before any scroll happens.
    mType = "DMB";
    initData();
  }

  private void initData() {
    mTypeText.setText(Utilities.getTypeName(getContext(), mType));
    // Resource names are built from the lower-cased type, e.g. SCN gives string switch_scn_hint
    // and drawable switch_next_scn, so every type in mTypeList needs both resources; getIdentifier
    // returns 0 for a missing name.
    int resourceId = getContext().getResources().getIdentifier("switch_" + mType.toLowerCase() + "_hint", "string", getContext().getPackageName());
    mHintText.setText(resourceId);
    resourceId = getContext().getResources().getIdentifier("switch_next_" + mType.toLowerCase(), "drawable", getContext().getPackageName());
    mNextImage.setImageResource(resourceId);
  }

  protected void initializeTopMenus() {
    mTopMenuList = new ArrayList<>();
    mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP));
    mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
      @Override
      public void menuClicked(int position, Menu menu) {
        int resId = menu.getImageId();
        if (resId == R.drawable.back) {
          SwitchTypeFragment.this.onBackPressed();
        }
      }
    });
    mTopMenuView.setAdapter(mTopMenuAdapter);
    // One grid column per menu entry, so the single back button gets the whole row.
    mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
    mTopMenuView.setHasFixedSize(true);
  }

  @Override
  public void backgroundImageUpdated() {
    updateBackgroundImage();
  }

  @OnClick(R.id.next_image)
  void toggleScanSwitch() {
    // Proceeds only when the location has at least one local group of the selected type; otherwise
    // a toast explains why.
    if (ParseManager.getLocalGroupsCountEx(mLocation, mType) > 0) {
      // Scene switches first ask with or without toggle; the answer comes back through
      // onFragmentReturn with RETURN_CODE_SCENE_SWITCH_TYPE.
      if (mType.equals("SCN")) {
        jumpToFragment(SceneSwitchTypeFragment.getInstance(getString(R.string.with_toggle), getString(R.string.without_toggle), true), R.id.main_container_layout, this);
      } else {
        // Set before any permission request because onPermissionGranted reads it to build
        // AddSwitchFragment.
        mWithToggle = false;
        // request for permission
        if (Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS)) {
          jumpToFragment(AddSwitchFragment.getInstance(mLocation, mType, mWithToggle), R.id.main_container_layout, this);
        } else {
          requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
        }
      }
    } else {
      // For DMB or TNL the type code is formatted into the message, e.g. no_group_available filled
      // with DMB.
      if (mType.equals("SCN"))
        Utilities.showToast(getContext(), null, R.string.no_scene_available);
      else
        Utilities.showToast(getContext(), null, getString(R.string.no_group_available, mType));
    }
  }

  @Override
  protected void onPermissionGranted(int requestCode) {
    // Continues the flow begun in toggleScanSwitch or onFragmentReturn once BLE scan permissions
    // are granted, using the stored type and toggle choice.
    if (requestCode == Constants.REQUEST_CODE_BLE_SCAN_PERMISSION) {
      jumpToFragment(AddSwitchFragment.getInstance(mLocation, mType, mWithToggle), R.id.main_container_layout, this);
    }
  }

  @Override
  public void onFragmentReturn(Bundle bundle) {
    // Return codes other than the two below are ignored.
    int returnCode = bundle.getInt("returncode");
    if (returnCode == Constants.RETURN_CODE_SCENE_SWITCH_TYPE) {
      // Stored so the permission path can reuse it after the grant arrives.
      mWithToggle = bundle.getBoolean("withtoggle");
      // request for permission
      if (Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS)) {
        jumpToFragment(AddSwitchFragment.getInstance(mLocation, mType, mWithToggle), R.id.main_container_layout, this);
      } else {
        requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
      }
    } else if (returnCode == Constants.RETURN_CODE_PROGRAM_DONE) {
      // A finished programming run shows a success toast and leaves this screen as well.
      Utilities.showToast(getContext(), null, R.string.switch_program_successful);
      onBackPressed();
    }
  }
}
