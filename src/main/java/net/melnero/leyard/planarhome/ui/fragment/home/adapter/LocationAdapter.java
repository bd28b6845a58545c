/*
 * Shows a list of Location objects as round tiles, plus one extra trailing tile for adding a
 * location. The item count is therefore the list size plus one, and the position equal to the list
 * size is the add tile. Each location tile gets its image or its name, and a small nested grid of
 * device, group and scene counts. The holder builds that grid through getStatistics into a
 * LocationElementAdapter it owns. Clicks on a tile or its edit area go through the holder's
 * onClick, which resolves the current position and calls LocationListener, passing null as the
 * location for the add tile. Binding also sizes every tile from the screen width.
 */
package net.melnero.leyard.planarhome.ui.fragment.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.LocationElement;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.util.Utilities;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Context mContext;
    private List<Location> mLocationList;
    /**
     * Optional; each click path checks it for null before calling it.
     */
    private LocationListener mLocationListener;

    public LocationAdapter(Context context, List<Location> locationList, LocationListener locationListener) {
        mContext = context;
        mLocationList = locationList;
        mLocationListener = locationListener;
    }

    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_location_item, viewGroup, false);
        return new LocationAdapter.LocationViewHolder(view);
    }

    private void updateBackgroundImage(final LocationViewHolder locationViewHolder, Location location) {
        // Hands the image view and the location to ShowObjectImageTask, which fills the image. The
        // two string arguments are passed through as given.
        new ShowObjectImageTask(mContext, locationViewHolder.mLocationImage, location).execute("image", "true");
    }

    @Override
    public void onBindViewHolder(LocationAdapter.LocationViewHolder locationViewHolder, final int position) {
        // Tile side in pixels is half the screen width minus 25dp. For example, if the width is
        // 1080 and 25dp comes to 75 px, the side is 540 - 75 = 465.
        int width = Utilities.getWidth(mContext) / 2 - Utilities.dpToPixels(25, mContext);
        locationViewHolder.mLocationView.getLayoutParams().width = width;
        locationViewHolder.mLocationView.getLayoutParams().height = width;
        // A radius of half the side makes the square card a circle; a side of 465 gives a radius
        // of 232 after integer division.
        locationViewHolder.mLocationView.setRadius(width / 2);

        // The position one past the last location is the add tile.
        if (position == mLocationList.size()) {

            locationViewHolder.mLocationImage.setImageResource(R.drawable.add_location);
            // About half opacity, 122 of 255, dims the add icon.
            locationViewHolder.mLocationImage.setImageAlpha(122);

            // Holders are recycled, so the add tile must hide the views a location tile shows. The
            // else branch must show them again and reset the alpha to 255.
            locationViewHolder.mStrokeImage.setVisibility(View.GONE);
            locationViewHolder.mNameText.setVisibility(View.GONE);
            locationViewHolder.mStatisticsImage.setVisibility(View.GONE);
            locationViewHolder.mEditLayout.setVisibility(View.GONE);

        } else {
            Location location = mLocationList.get(position);

            // With an image, the name is hidden; without one, a plain background shows the name
            // instead.
            if(location.hasImage()) {
                updateBackgroundImage(locationViewHolder, location);
                locationViewHolder.mLocationImage.setImageAlpha(255);
                locationViewHolder.mNameText.setVisibility(View.GONE);
            }else {
                locationViewHolder.mLocationImage.setImageResource(R.drawable.location_item_background);
                locationViewHolder.mLocationImage.setImageAlpha(255);
                locationViewHolder.mNameText.setVisibility(View.VISIBLE);
                locationViewHolder.mNameText.setText(location.getName());
            }

            locationViewHolder.mStrokeImage.setVisibility(View.VISIBLE);
            locationViewHolder.mStatisticsImage.setVisibility(View.VISIBLE);
            locationViewHolder.mEditLayout.setVisibility(View.VISIBLE);

            // Fills the counts for the bound position. For the add tile it does nothing.
            locationViewHolder.getStatistics(position);

            // The stroke margin scales with the tile at 7dp per 400dp of side. Multiplying before
            // dividing keeps precision in integer math. With a side of 465, 7dp as 21 px and 400dp
            // as 1200 px, 465*21/1200 gives 8 px.
            int margin = width * Utilities.dpToPixels(7, mContext) / Utilities.dpToPixels(400, mContext);
            ((ViewGroup.MarginLayoutParams) locationViewHolder.mStrokeImage.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add tile.
        return mLocationList.size() + 1;
    }

    public interface LocationListener {
        void editLocationClicked(int position, Location location);

        void locationClicked(int position, Location location);
    }

    /**
     * The holder is the click listener for both the card and its edit area, and onClick tells them
     * apart by view id.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView mLocationView;
        private ImageView mLocationImage;
        private ImageView mStatisticsImage;
        private ImageView mStrokeImage;
        private LinearLayout mEditLayout;
        private ImageView mEditImage;
        private TextView mNameText;

        /**
         * Each holder owns its own statistics list and nested adapter, created once here and
         * refilled on each bind.
         */
        private RecyclerView mStatisticsView;
        private List<LocationElement> mLocationElementList;
        private LocationElementAdapter mLocationElementAdapter;

        public LocationViewHolder(View view) {
            super(view);
            mLocationView = view.findViewById(R.id.location_view);
            mLocationImage = view.findViewById(R.id.location_image);
            mStatisticsImage = view.findViewById(R.id.statistics_image);
            mStrokeImage = view.findViewById(R.id.stroke_image);
            mEditLayout = view.findViewById(R.id.edit_layout);
            mEditImage = view.findViewById(R.id.edit_image);
            mNameText = view.findViewById(R.id.name_text);

            mStatisticsView = view.findViewById(R.id.statistics_view);
            mLocationElementList = new ArrayList<>();
            // The nested adapter gets this same list object, so changes made in getStatistics
            // reach it once notifyDataSetChanged is called.
            mLocationElementAdapter = new LocationElementAdapter(mContext, mLocationElementList);
            mStatisticsView.setAdapter(mLocationElementAdapter);
            // Three columns, matching the three entries getStatistics adds.
            mStatisticsView.setLayoutManager(new GridLayoutManager(mContext, 3));
            mStatisticsView.setHasFixedSize(true);

            mEditLayout.setOnClickListener(this);
            mLocationView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            switch (v.getId()) {
                case R.id.edit_layout:
                    // The edit area does nothing on the add tile, since there is no location to
                    // edit.
                    if (position == mLocationList.size() || mLocationListener == null)
                        return;
                    mLocationListener.editLocationClicked(position, mLocationList.get(position));
                    break;
                case R.id.location_view:
                    if(mLocationListener ==null)
                        return;
                    // The add tile reports a null location, so implementations of locationClicked
                    // must handle null.
                    if (position == mLocationList.size())
                        mLocationListener.locationClicked(position, null);
                    else
                        mLocationListener.locationClicked(position, mLocationList.get(position));
                    break;
                default:
                    break;
            }
        }

        public void getStatistics(int position) {
            // For positions at or past the list size, the previous entries are left in place.
            if (position < mLocationList.size()) {
                Location location = mLocationList.get(position);
                // The device count passes null as its second argument. Group and scene counts use
                // the same method, told apart by false and true.
                int deviceCount = ParseManager.getLocalDeviceCount(location, null);
                int groupCount = ParseManager.getLocalGroupCount(location, false);
                int sceneCount = ParseManager.getLocalGroupCount(location, true);

                // Clearing first keeps the list at exactly three entries across repeated binds.
                mLocationElementList.clear();
                mLocationElementList.add(new LocationElement(mContext.getString(R.string.device), deviceCount));
                mLocationElementList.add(new LocationElement(mContext.getString(R.string.group), groupCount));
                mLocationElementList.add(new LocationElement(mContext.getString(R.string.scene), sceneCount));
                mLocationElementAdapter.notifyDataSetChanged();
            }
        }
    }

}
