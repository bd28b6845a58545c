/*
 * Displays LocationElement entries as pairs of type label and count, one cell each, for the
 * statistics grid inside each location tile. It reads the list it was given by reference. The
 * owner may change that list in place and then call notifyDataSetChanged.
 */
package net.melnero.leyard.planarhome.ui.fragment.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.LocationElement;

public class LocationElementAdapter extends RecyclerView.Adapter<LocationElementAdapter.LocationElementViewHolder> {

    private Context mContext;
    /**
     * May be null, in which case getItemCount reports zero.
     */
    private List<LocationElement> mLocationElementList;

    public LocationElementAdapter(Context context, List<LocationElement> locationElementList) {
        mContext = context;
        mLocationElementList = locationElementList;
    }

    @Override
    public LocationElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_location_element_item, parent, false);
        return new LocationElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationElementViewHolder holder, int position) {
        LocationElement locationElement = mLocationElementList.get(position);
        holder.mTypeText.setText(locationElement.getType());
        // Concatenating with an empty string turns the count into text. setText then shows the
        // number instead of treating an int as a string resource id.
        holder.mCountText.setText(locationElement.getCount() + "");
    }

    @Override
    public int getItemCount() {
        return mLocationElementList == null ? 0 : mLocationElementList.size();
    }

    class LocationElementViewHolder extends RecyclerView.ViewHolder {

        private TextView mTypeText;
        private TextView mCountText;

        public LocationElementViewHolder(View itemView) {
            super(itemView);

            mTypeText = itemView.findViewById(R.id.type_text);
            mCountText = itemView.findViewById(R.id.count_text);
        }
    }

}
