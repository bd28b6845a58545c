/*
 * Lists the devices of a group or scene as square cards, for selecting, viewing or deleting them.
 * What is shown depends on shared state: the mode, the selection list and, for groups, the type
 * fixed by the first selection. getItem and getApplicableItemCount apply the same rules so that
 * positions and counts agree. A selected device shows a checking state while the listener is asked
 * to check it, with the view holder passed as a StatusListener; statusUpdated then confirms the
 * device or unselects it. The per-device value map is only stored and read through getters, never
 * used when drawing.
 */
package net.melnero.leyard.planarhome.ui.fragment.group.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.comix.overwatch.HiveProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class GroupDeviceAdapter extends RecyclerView.Adapter<GroupDeviceAdapter.GroupDeviceViewHolder> {

    private Context mContext;
    private Location mLocation;

    /**
     * For groups only: null until the first selection, then that device's type, which limits
     * select and delete lists to devices of the same type; it is cleared again when the selection
     * becomes empty.
     */
    private String mDeviceType;
    private List<Device> mDeviceList;
    /**
     * Devices in the order they were picked; mFoundDeviceList holds those whose check came back
     * found.
     */
    private List<Device> mSelectedDeviceList;
    private List<Device> mFoundDeviceList;
    private Map<Device, float[]> mDeviceValuesMap;

    private boolean mIsScene;
    /**
     * One of the GROUP_DEVICE_MODE constants; it decides the shown list, the icons and whether
     * icon taps are handled.
     */
    private int mMode;

    private GroupDeviceListener mGroupDeviceListener;

    /**
     * The device list is kept as given; the selection, found list and value map start empty, and
     * no type is fixed.
     */
    public GroupDeviceAdapter(Context context, Location location, List<Device> deviceList, boolean isScene, int mode, GroupDeviceListener groupDeviceListener) {
        mContext = context;
        mLocation = location;

        mDeviceList = deviceList;
        mIsScene = isScene;
        mMode = mode;
        mGroupDeviceListener = groupDeviceListener;

        mDeviceType = null;
        mSelectedDeviceList = new ArrayList<>();
        mFoundDeviceList = new ArrayList<>();
        mDeviceValuesMap = new HashMap<>();
    }

    @NonNull
    @Override
    public GroupDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_group_device_item, viewGroup, false);
        return new GroupDeviceViewHolder(itemView);
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Returns the live selection list, not a copy; changes made through it show only on the next
     * bind or notify.
     */
    public List<Device> getSelectedDevices() {
        return mSelectedDeviceList;
    }

    public Map<Device, float[]> getDeviceValuesMap() {
        return mDeviceValuesMap;
    }

    public void setDeviceValues(Device device, float[] values) {
        mDeviceValuesMap.put(device, values);
    }

    public float[] getDeviceValues(Device device) {
        return mDeviceValuesMap.get(device);
    }

    /**
     * The mode changes the item count and the click wiring, so every row is rebound.
     */
    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupDeviceViewHolder groupDeviceViewHolder, int position) {
        // Cards are square, half the screen width less 40 dp; e.g. 1080 px at 3x density gives 540
        // - 120 = 420 px, so the status and type icons get 140, the progress 84 and the dot 28.
        int itemWidth = Utilities.getWidth(mContext) / 2 - Utilities.dpToPixels(40, mContext);
        groupDeviceViewHolder.itemView.getLayoutParams().width = itemWidth;
        groupDeviceViewHolder.itemView.getLayoutParams().height = itemWidth;

        groupDeviceViewHolder.mStatusImage.getLayoutParams().width = itemWidth / 3;
        groupDeviceViewHolder.mStatusImage.getLayoutParams().height = itemWidth / 3;

        groupDeviceViewHolder.mCheckingProgress.getLayoutParams().width = itemWidth / 5;
        groupDeviceViewHolder.mCheckingProgress.getLayoutParams().height = itemWidth / 5;

        groupDeviceViewHolder.mCenterDotImage.getLayoutParams().width = itemWidth / 15;
        groupDeviceViewHolder.mCenterDotImage.getLayoutParams().height = itemWidth / 15;

        groupDeviceViewHolder.mTypeImage.getLayoutParams().width = itemWidth / 3;
        groupDeviceViewHolder.mTypeImage.getLayoutParams().height = itemWidth / 3;

        Device device = getItem(position);
        // The drawable is looked up by the lowercased type code, e.g. type "RGB" uses the drawable
        // named rgb; getIdentifier returns 0 when no such drawable exists.
        groupDeviceViewHolder.mTypeImage.setImageResource(mContext.getResources().getIdentifier(device.getType().toLowerCase(), "drawable", mContext.getPackageName()));
        groupDeviceViewHolder.mNameText.setText(device.getName());
        groupDeviceViewHolder.mTypeText.setText(Utilities.getTypeName(mContext, device.getType()));
        groupDeviceViewHolder.mCenterDotImage.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.checking_progress_center)));

        // Mode 2 may have hidden the status icon of this holder.
        groupDeviceViewHolder.mStatusImage.setVisibility(View.VISIBLE);
        // Taps on the status and type icons count in modes 0 and 2 only.
        groupDeviceViewHolder.mStatusImage.setOnClickListener(mMode == Constants.GROUP_DEVICE_MODE_VIEW ? null : groupDeviceViewHolder);
        groupDeviceViewHolder.mTypeImage.setOnClickListener(mMode == Constants.GROUP_DEVICE_MODE_VIEW ? null : groupDeviceViewHolder);

        // In select mode, a selected device that is not yet found shows the checking state, and
        // each bind asks the listener to check it again, passing this holder as the
        // StatusListener.
        if (mMode == Constants.GROUP_DEVICE_MODE_SELECT) {
            if (mSelectedDeviceList.contains(device)) {
                if (mFoundDeviceList.contains(device)) {
                    groupDeviceViewHolder.mStatusImage.setImageResource(R.drawable.selected);
                    groupDeviceViewHolder.hideChecking();
                } else {
                    groupDeviceViewHolder.mStatusImage.setImageResource(R.drawable.checking);
                    groupDeviceViewHolder.showChecking();

                    if (mGroupDeviceListener != null)
                        mGroupDeviceListener.statusClicked(position, device, true, groupDeviceViewHolder);
                }
            } else {
                groupDeviceViewHolder.mStatusImage.setImageResource(R.drawable.not_selected);
                groupDeviceViewHolder.hideChecking();
            }
            groupDeviceViewHolder.mDeleteText.setVisibility(View.GONE);
        } else if (mMode == Constants.GROUP_DEVICE_MODE_VIEW) {
            groupDeviceViewHolder.mStatusImage.setImageResource(R.drawable.selected);
            groupDeviceViewHolder.mDeleteText.setVisibility(View.GONE);
            groupDeviceViewHolder.hideChecking();
        } else if (mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
            // For a shared location at user access level, the delete icon and label are hidden, so
            // no delete tap can be made.
            boolean isSharedUser = mLocation.isShared() && mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER;
            if (isSharedUser) {
                groupDeviceViewHolder.mStatusImage.setVisibility(View.GONE);
                groupDeviceViewHolder.mDeleteText.setVisibility(View.GONE);
            } else {
                groupDeviceViewHolder.mStatusImage.setVisibility(View.VISIBLE);
                groupDeviceViewHolder.mDeleteText.setVisibility(View.VISIBLE);
                groupDeviceViewHolder.mStatusImage.setImageResource(R.drawable.delete);
                groupDeviceViewHolder.mDeleteText.setVisibility(View.VISIBLE);
            }
            groupDeviceViewHolder.hideChecking();
        }
    }

    /**
     * Scenes list every device in select and delete mode, and only the selection in view mode.
     * Groups with no fixed type list every device in any mode; with a fixed type, select and
     * delete list that type's devices in list order, and view lists the selection. E.g. devices
     * [RGB a, DMB b, RGB c] with type RGB: position 1 is c.
     */
    private Device getItem(int position) {
        if (mIsScene) {
            if (mMode == Constants.GROUP_DEVICE_MODE_SELECT || mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
                return mDeviceList.get(position);
            } else {
                return mSelectedDeviceList.get(position);
            }
        } else {
            if (mDeviceType == null) {
                return mDeviceList.get(position);
            } else {
                if (mMode == Constants.GROUP_DEVICE_MODE_SELECT || mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
                    int index = -1;
                    for (Device device : mDeviceList) {
                        if (device.getType().equals(mDeviceType)) {
                            index++;
                            if (index == position)
                                return device;
                        }
                    }
                    // Reached only for a position at or past the filtered count.
                    return null;
                } else {
                    return mSelectedDeviceList.get(position);
                }
            }
        }
    }

    /**
     * Must stay in step with getItem; the filtered case counts with the same type test, e.g. 2 for
     * [RGB a, DMB b, RGB c] with type RGB.
     */
    private int getApplicableItemCount() {
        if (mIsScene) {
            if (mMode == Constants.GROUP_DEVICE_MODE_SELECT || mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
                return mDeviceList.size();
            } else {
                return mSelectedDeviceList.size();
            }
        } else {
            if (mDeviceType == null) {
                return mDeviceList.size();
            } else {
                if (mMode == Constants.GROUP_DEVICE_MODE_SELECT || mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
                    int count = 0;
                    for (Device device : mDeviceList) {
                        if (device.getType().equals(mDeviceType))
                            count++;
                    }
                    return count;
                } else {
                    return mSelectedDeviceList.size();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return getApplicableItemCount();
    }

    /**
     * The position that getItem maps to the device, or NO_POSITION when no row shows it.
     */
    private int getDevicePosition(Device device) {
        // getItem walks the device list in the filtered case, so this search can cost the square
        // of the list size.
        for (int position = 0; position < getApplicableItemCount(); position++) {
            if (device.equals(getItem(position)))
                return position;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Holds one card's views; the holder is also the click listener for its icons and the
     * StatusListener handed to the listener's check.
     */
    class GroupDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GroupDeviceAdapter.StatusListener {
        private ImageView mStatusImage;
        private HiveProgressView mCheckingProgress;
        private ImageView mTypeImage;
        private ImageView mCenterDotImage;
        private TextView mNameText;
        private TextView mTypeText;
        private TextView mCheckingText;
        private TextView mDeleteText;

        public GroupDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            mStatusImage = itemView.findViewById(R.id.status_image);
            mCheckingProgress = itemView.findViewById(R.id.checking_progress);
            mTypeImage = itemView.findViewById(R.id.type_image);
            mCenterDotImage = itemView.findViewById(R.id.center_doc_image);
            mNameText = itemView.findViewById(R.id.name_text);
            mTypeText = itemView.findViewById(R.id.type_text);
            mCheckingText = itemView.findViewById(R.id.checking_text);
            mDeleteText = itemView.findViewById(R.id.delete_text);
            // The click listeners are set on each bind, for the mode at that time.
        }

        protected void hideChecking() {
            mCheckingProgress.setVisibility(View.GONE);
            mCenterDotImage.setVisibility(View.GONE);
            mCheckingText.setVisibility(View.GONE);
        }

        protected void showChecking() {
            mCheckingProgress.setVisibility(View.VISIBLE);
            mCenterDotImage.setVisibility(View.VISIBLE);
            mCheckingText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = getAdapterPosition();
            // A holder that is detached or waiting on a layout pass has no adapter position, and
            // the tap is then ignored.
            if (position == RecyclerView.NO_POSITION)
                return;
            Device device = getItem(position);

            switch (id) {
                case R.id.status_image:
                    // Status taps delete in delete mode and toggle the selection otherwise; type
                    // taps go to the listener's itemClicked.
                    if (mMode == Constants.GROUP_DEVICE_MODE_DELETE) {
                        if (mGroupDeviceListener != null)
                            mGroupDeviceListener.itemDeleteTriggered(position, device);
                    } else {
                        if (mSelectedDeviceList.contains(device))
                            itemUnselected(position, device, this);
                        else
                            itemSelected(position, device, this);
                    }
                    break;
                case R.id.type_image:
                    if (mGroupDeviceListener != null)
                        mGroupDeviceListener.itemClicked(position, device);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void statusUpdated(Device device, boolean isFound) {
            // Results for devices that are no longer selected are dropped, because they may have
            // been unselected while the check ran.
            if (mSelectedDeviceList.contains(device)) {
                // The row is found from the device, since this holder may show another one by now.
                int position = getDevicePosition(device);
                if (isFound) {
                    // The guard keeps a repeated found result from adding the device twice; the
                    // redraw then shows the selected icon in place of the checking state.
                    if (!mFoundDeviceList.contains(device))
                        mFoundDeviceList.add(device);
                    notifyItemChanged(position);
                } else {
                    // A device reported not found is unselected as if tapped, but with a null
                    // handler.
                    itemUnselected(position, device, null);
                }
            }
        }
    }

    /**
     * Records the selection without asking for a check; the check request comes from the rebind
     * below, which finds the device selected but not found. For a group, the first selection fixes
     * the type, which changes list length and order, so every row is rebound and itemsReset runs.
     * E.g. selecting b in [RGB a, DMB b, RGB c] leaves only b shown.
     */
    private void itemSelected(int position, Device device, StatusListener handler) {
        mSelectedDeviceList.add(device);

        if (mIsScene) {
            notifyItemChanged(position);
        } else {
            if (mDeviceType == null) {
                mDeviceType = device.getType();

                notifyDataSetChanged();

                if (mGroupDeviceListener != null)
                    mGroupDeviceListener.itemsReset();
            } else {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Tells the listener first, with needCheck false, and then drops the device from both lists.
     * For a group, removing the last selection frees the type, so all devices show again and
     * itemsReset runs; otherwise only the row is redrawn.
     */
    private void itemUnselected(int position, Device device, StatusListener handler) {
        if (mGroupDeviceListener != null)
            mGroupDeviceListener.statusClicked(position, device, false, handler);

        mSelectedDeviceList.remove(device);
        mFoundDeviceList.remove(device);

        if (mIsScene) {
            notifyItemChanged(position);
        } else {
            if (mSelectedDeviceList.size() == 0) {
                mDeviceType = null;

                notifyDataSetChanged();

                if (mGroupDeviceListener != null)
                    mGroupDeviceListener.itemsReset();
            } else {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Callbacks to the owner: itemsReset after the shown list changes as a whole, statusClicked
     * with needCheck true to check a device and false when it is unselected, itemClicked for type
     * icon taps, and itemDeleteTriggered for status taps in delete mode.
     */
    public interface GroupDeviceListener {
        void itemsReset();

        void statusClicked(int position, Device device, boolean needCheck, StatusListener handler);

        void itemClicked(int position, Device device);

        void itemDeleteTriggered(int position, Device device);
    }

    /**
     * Receives the result of a device check; the view holder implements it.
     */
    public interface StatusListener {
        void statusUpdated(Device device, boolean isFound);
    }
}
