/*
 * Shows a location's groups and scenes as a curved list of type entries, "GRP" for groups and
 * "SCN" for scenes, each with a count, sized against a scaled image. The location arrives through
 * the arguments built by getInstance and read in onCreate. initViews sizes the views, wires the
 * adapter's callbacks and fills the list through initData. Action taps switch a group or scene on
 * or off through the commander, while item and setting taps open control or setting screens in the
 * parent. onFragmentReturn keeps the type entries and counts in step when a child screen reports a
 * rename, addition or deletion.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cdflynn.android.library.turn.TurnLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.ControllableType;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.BaseChildFragment;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.ControllableAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.ControllableTypeAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.RGBWFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.TNLFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class GroupsFragment extends BaseChildFragment {

    /**
     * Bundle key under which getInstance stores the location and onCreate reads it back; both must
     * use the same key.
     */
    private static final String ARG_LOCATION = "location";

    @BindView(R.id.type_view)
    RecyclerView mTypeView;
    @BindView(R.id.rotate_image)
    ImageView mRotateImage;
    @BindView(R.id.group_layout)
    RelativeLayout mGroupLayout;

    private ControllableTypeAdapter mTypeAdapter;

    /**
     * One entry per type present, each with the number of groups of that type.
     */
    private List<ControllableType> mTypeList;
    private Location mLocation;

    /**
     * Assigned at the end of initViews; the action callback reads this field when it runs, not
     * when it is created, so later calls see the commander.
     */
    private C2MeCommander mC2MeCommander;

    /**
     * Packs the location into the fragment arguments instead of a constructor, so Android keeps it
     * when it recreates the fragment.
     */
    public static GroupsFragment getInstance(Location location) {
        GroupsFragment groupsFragment = new GroupsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_LOCATION, location);

        groupsFragment.setArguments(bundle);

        return groupsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The location must be set here before initViews, which passes it to the adapter, to every
        // command and to the opened screens.
        mLocation = arguments.getParcelable(ARG_LOCATION);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_groups;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Size the rotate image by its 702x2274 aspect ratio, capped at 2/5 of the screen width
        int layoutHeight = Utilities.getHeight(getContext()) - Utilities.dpToPixels(220, getContext());
        // Multiplies before dividing so integer division keeps precision; e.g. a 1920 px tall
        // screen less 220 dp = 660 px gives layoutHeight 1260 and width 702*1260/2274 = 388.
        int imageWidth = 702 * layoutHeight / 2274;
        // When the cap applies, the height is recomputed from the capped width to keep the ratio;
        // e.g. a 720 px wide screen caps the width at 288, and the height becomes 288*2274/702 =
        // 932.
        if (imageWidth > 2 * Utilities.getWidth(getContext()) / 5) {
            imageWidth = 2 * Utilities.getWidth(getContext()) / 5;
            layoutHeight = imageWidth * 2274 / 702;
        }
        mRotateImage.getLayoutParams().height = layoutHeight;
        mRotateImage.getLayoutParams().width = imageWidth;
        // The group layout takes the same height as the image.
        mGroupLayout.getLayoutParams().height = layoutHeight;

        // Filled in place by initData and onFragmentReturn, which then notify the adapter.
        mTypeList = new ArrayList<>();
        mTypeAdapter = new ControllableTypeAdapter(getContext(), mLocation, false, mTypeList, new ControllableAdapter.ControllableListener() {
            @Override
            public void actionClicked(int position, Controllable controllable, boolean isChecked) {
                Group group = (Group) controllable;

                // On: a scene gets the single value 1.0, and a group resends its last stored
                // values or, when none are stored, getCommandValues for its channel at 1.0. Off:
                // 0.0 for a scene, getCommandValues at 0.0 for a group.
                float[] values;
                if (isChecked) {
                    if (group.isScene()) {
                        values = new float[]{1.0f};
                    } else {
                        List<Number> lastValues = controllable.getLastValues();
                        if (lastValues == null) {
                            values = Utilities.getCommandValues(controllable.getChannel(), 1.0f);
                        } else {
                            values = Utilities.toArray(lastValues);
                        }
                    }
                } else {
                    if (group.isScene()) {
                        values = new float[]{0.0f};
                    } else {
                        values = Utilities.getCommandValues(controllable.getChannel(), 0.0f);
                    }
                }

                // After sending, the action time is stamped and stored with Parse's
                // saveEventually, which saves once the server can be reached instead of waiting
                // here.
                Utilities.sendCommand((MainActivity) getActivity(), mC2MeCommander, mLocation,
                        controllable, values);
                controllable.setLastActionTime(new Date());
                controllable.saveEventually();
            }

            @Override
            public void itemClicked(int position, Controllable controllable) {
                // Opens the control screen for the type code in the parent's main container; DMB
                // and LVT share one screen, and any other code opens nothing.
                String controllableType = controllable.getType();
                if (controllableType.equals("RGB")) {
                    ((BaseFragment) getParentFragment()).jumpToFragment(RGBFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (controllableType.equals("CLW")) {
                    ((BaseFragment) getParentFragment()).jumpToFragment(RGBWFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (controllableType.equals("DMB") || controllableType.equals("LVT")) {
                    ((BaseFragment) getParentFragment()).jumpToFragment(DMBFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                } else if (controllableType.equals("TNL")) {
                    ((BaseFragment) getParentFragment()).jumpToFragment(TNLFragment.getInstance(mLocation, controllable, false, null), R.id.main_container_layout);
                }
            }

            // Opens the setting screen for the group; unlike the control screens, this jump also
            // passes this fragment to jumpToFragment.
            @Override
            public void settingClicked(int position, Controllable controllable) {
                ((BaseFragment) getParentFragment()).jumpToFragment(GroupSettingFragment.getInstance(mLocation, (Group) controllable), R.id.main_container_layout, GroupsFragment.this);
            }
        });
        mTypeView.setAdapter(mTypeAdapter);

        // Scales with layoutHeight over 2274 like the image, in double and then truncated; for
        // layoutHeight 1260 this gives 704.
        int firstMarginY = (int) (layoutHeight * 1271.77564 / 2274);
        // Both size arguments come from the image size computed above, so they change with the
        // screen in the same way.
        TurnLayoutManager turnLayoutManager = new TurnLayoutManager(getContext(), Gravity.START, 1, firstMarginY, imageWidth - Utilities.dpToPixels(25, getContext()), false);
        mTypeView.setLayoutManager(turnLayoutManager);

        // initData does nothing while mTypeAdapter is null, so it has to run after the adapter is
        // created.
        initData();

        mC2MeCommander = new C2MeCommander(getContext());
    }

    /**
     * Rebuilds the entries from the location's groups: each group counts toward "SCN" or "GRP",
     * and the first group of a type creates its entry with count 1. E.g. groups [scene, group,
     * scene] give SCN 2 and GRP 1; no groups leave the list empty.
     */
    private void initData() {
        if (mTypeAdapter != null) {
            mTypeList.clear();

            String type;
            int index;
            ControllableType controllableType;
            List<Group> groupList = ParseManager.getLocalGroups(mLocation, null);
            for (Group group : groupList) {
                if (group.isScene()) {
                    type = "SCN";
                } else {
                    type = "GRP";
                }

                index = getControllableTypeIndex(type);
                if (index == -1) {
                    controllableType = new ControllableType(group.isScene() ? 1 : 0, type,
                            Utilities.getTypeName(getContext(), type), 1);
                    mTypeList.add(controllableType);
                } else {
                    controllableType = mTypeList.get(index);
                    controllableType.setControllableCount(controllableType.getControllableCount() + 1);
                }
            }
            // Sorting uses ControllableType's own ordering and may move entries, so the whole
            // adapter is refreshed.
            Collections.sort(mTypeList);

            mTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by type code, returning -1 when no entry has it.
     */
    private int getControllableTypeIndex(String type) {
        for (int i = 0; i < mTypeList.size(); i++) {
            if (mTypeList.get(i).getType().equals(type))
                return i;
        }
        return -1;
    }

    /**
     * Handles results from child screens, keyed by "returncode"; codes not listed change nothing.
     */
    @Override
    public void onFragmentReturn(Bundle data) {
        int returnCode = data.getInt("returncode");

        ControllableType controllableType;
        int index;
        String type;

        switch (returnCode) {
            // A rename only redraws the matching entry; counts stay the same.
            case Constants.RETURN_CODE_NAME_UPDATED:
                boolean isScene = data.getBoolean("isscene");
                if (isScene) {
                    type = "SCN";
                } else {
                    type = "GRP";
                }

                index = getControllableTypeIndex(type);
                if (index != -1) {
                    mTypeAdapter.notifyItemChanged(index);
                }
                break;
            // Also tells the parent that its group list changed; the parent must be a
            // GroupFragment for that cast.
            case Constants.RETURN_CODE_GROUP_ADDED:
                Group group = data.getParcelable("group");
                if (group.isScene()) {
                    type = "SCN";
                } else {
                    type = "GRP";
                }
                index = getControllableTypeIndex(type);
                // The adapter is given the type before the notify below, so that refresh already
                // includes it.
                mTypeAdapter.addExpandedType(type);

                // A new type needs a sort and a full refresh because its position is known only
                // after sorting; an existing type keeps the index found before any change, and
                // only that row is redrawn.
                if (index == -1) {
                    controllableType = new ControllableType(group.isScene() ? 1 : 0, type,
                            Utilities.getTypeName(getContext(), type), 1);
                    mTypeList.add(controllableType);
                    Collections.sort(mTypeList);

                    mTypeAdapter.notifyDataSetChanged();
                } else {
                    controllableType = mTypeList.get(index);
                    controllableType.setControllableCount(controllableType.getControllableCount() + 1);

                    mTypeAdapter.notifyItemChanged(index);
                }

                ((GroupFragment) getParentFragment()).groupListUpdated();
                break;
            // Deleting the last group of a type removes its entry; otherwise the count drops by
            // one. If the type has no entry, nothing happens, not even the relayout or the parent
            // update.
            case Constants.RETURN_CODE_GROUP_DELETED:
                isScene = data.getBoolean("isscene");

                if (isScene) {
                    type = "SCN";
                } else {
                    type = "GRP";
                }
                index = getControllableTypeIndex(type);

                if (index != -1) {
                    controllableType = mTypeList.get(index);
                    if (controllableType.getControllableCount() == 1) {
                        mTypeList.remove(index);

                        mTypeAdapter.notifyDataSetChanged();
                    } else {
                        controllableType.setControllableCount(controllableType.getControllableCount() - 1);
                        mTypeAdapter.notifyItemChanged(index);
                    }

                    RecyclerView.LayoutManager layoutManager = mTypeView.getLayoutManager();
                    layoutManager.requestLayout();

                    ((GroupFragment) getParentFragment()).groupListUpdated();
                }
                break;
            default:
                break;
        }
    }
}
