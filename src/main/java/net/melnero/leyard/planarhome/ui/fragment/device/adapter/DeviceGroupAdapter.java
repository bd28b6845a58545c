/*
 * A RecyclerView adapter that shows the groups of a location as square tiles, each with a type
 * icon, a name and a creation time, and reports taps on a tile's leave icon to a listener.
 * onCreateViewHolder inflates a tile and its holder caches the subviews. onBindViewHolder sizes
 * the tile and fills it from the group at that position, and the holder's click handler maps a tap
 * back to the group through the adapter position. The list is kept as the reference passed in, so
 * a caller that changes it has to notify the adapter.
 */
package net.melnero.leyard.planarhome.ui.fragment.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class DeviceGroupAdapter extends RecyclerView.Adapter<DeviceGroupAdapter.DeviceGroupViewHolder> {
    private Context mContext;

    private Location mLocation;
    /**
     * Both binding and clicks index into this list, so its order defines the tile positions.
     */
    private List<Group> mGroupList;

    private DeviceGroupListener mDeviceGroupListener;

//------------------------------------------------------------------------------------------------------------> Main

    public DeviceGroupAdapter(Context context, Location location, List<Group> groupList, DeviceGroupListener deviceGroupListener) {
        this.mContext = context;

        this.mLocation = location;
        this.mGroupList = groupList;

        this.mDeviceGroupListener = deviceGroupListener;
    }

//------------------------------------------------------------------------------------------------------------> Inherited Methods

    @Override
    public DeviceGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_device_group_item, parent, false);

        return new DeviceGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceGroupViewHolder deviceGroupViewHolder, int position) {
        // A tile is half the screen width minus 40 dp, and its icons are a third of that. For
        // example, a 1080 px screen at density 2 gives 540 − 80 = 460 px tiles with 153 px icons.
        int deviceWidth = Utilities.getWidth(mContext) / 2 - Utilities.dpToPixels(40, mContext);
        deviceGroupViewHolder.itemView.getLayoutParams().width = deviceWidth;
        deviceGroupViewHolder.itemView.getLayoutParams().height = deviceWidth;

        deviceWidth /= 3;
        deviceGroupViewHolder.mTypeImage.getLayoutParams().width = deviceWidth;
        deviceGroupViewHolder.mTypeImage.getLayoutParams().height = deviceWidth;

        // access level 2 hides the leave button
        boolean guest = mLocation.isShared() && (mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER);
        // A guest needs both a shared location and the user access level; an unshared location
        // always shows the button.
        if (guest) {
            deviceGroupViewHolder.mLeaveImage.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because holders are recycled, and a tile last bound for
            // a guest would otherwise stay hidden.
            deviceGroupViewHolder.mLeaveImage.setVisibility(View.VISIBLE);
            deviceGroupViewHolder.mLeaveImage.getLayoutParams().width = deviceWidth;
            deviceGroupViewHolder.mLeaveImage.getLayoutParams().height = deviceWidth;
        }

        Group group = mGroupList.get(position);
        // The drawable is looked up by the lowercased group type name; getIdentifier returns 0
        // when no drawable with that name exists.
        int resource = mContext.getResources().getIdentifier(group.getType().toLowerCase(), "drawable", mContext.getPackageName());
        deviceGroupViewHolder.mTypeImage.setImageResource(resource);
        deviceGroupViewHolder.mNameText.setText(group.getName());
        // The creation time is formatted as an abbreviated month, the day and 24-hour time.
        deviceGroupViewHolder.mTimeText.setText(Utilities.dateToString(group.getCreatedAt(), "MMM dd, HH:mm"));
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

//------------------------------------------------------------------------------------------------------------> DeviceGroupViewHolder

    class DeviceGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mLeaveImage;
        private ImageView mTypeImage;
        private TextView mNameText;
        private TextView mTimeText;

        /**
         * Views are looked up once per holder rather than on every bind; only the leave icon is
         * given a click listener.
         */
        public DeviceGroupViewHolder(View itemView) {
            super(itemView);

            mLeaveImage = itemView.findViewById(R.id.leave_image);
            mTypeImage = itemView.findViewById(R.id.type_image);
            mNameText = itemView.findViewById(R.id.name_text);
            mTimeText = itemView.findViewById(R.id.time_text);

            mLeaveImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The position is read at click time rather than captured at bind time, so moves are
            // followed; NO_POSITION, seen while the item is being removed or relaid, is ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;

            Group group = mGroupList.get(adapterPosition);

            if (viewId == R.id.leave_image) {
                // The listener is optional; with none set, taps are dropped.
                if (mDeviceGroupListener != null) {
                    mDeviceGroupListener.leaveClicked(adapterPosition, group);
                }
            }
        }
    }

//------------------------------------------------------------------------------------------------------------> DeviceGroupListener

    public interface DeviceGroupListener {

        /**
         * Receives the tapped adapter position and the group found there, so the caller can remove
         * the right item.
         */
        void leaveClicked(int index, Group group);

    }
}
