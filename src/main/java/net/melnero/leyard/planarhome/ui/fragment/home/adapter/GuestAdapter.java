/*
 * Shows a list of shared Location objects in a RecyclerView, one row each, with the owner's
 * display name, the share's access level and the time the share began. onCreateViewHolder inflates
 * a row, and the row's holder sets a click listener on the whole row. onBindViewHolder reads the
 * location's owner and Share to fill the texts. A row click looks up the Location at the holder's
 * current position and passes both to GuestListener.revokeVisitor. The adapter reads the list it
 * was given directly, so whoever changes that list must notify the adapter.
 */
package net.melnero.leyard.planarhome.ui.fragment.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.util.Utilities;

public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.GuestViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied. Both binding and the click handler index into it, so it must
     * match what the adapter was last notified about.
     */
    private List<Location> mSharedLocationList;
    private GuestListener mGuestListener;

    public GuestAdapter(Context context, List<Location> sharedLocationList, GuestListener guestListener) {
        mContext = context;
        mSharedLocationList = sharedLocationList;
        mGuestListener = guestListener;
    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_guest_item, viewGroup, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuestViewHolder guestViewHolder, final int position) {

        Location location = mSharedLocationList.get(position);
        ParseUser owner = location.getOwner();
        Share share = location.getShare();
        // A share with no recorded start time falls back to the object's creation time for the
        // "from" text.
        Date startedAt = share.getStartedAt();
        if (startedAt == null)
            startedAt = share.getCreatedAt();

        guestViewHolder.mNameText.setText(ParseManager.getUserDisplayName(owner));
        // Utilities.getAccessLevel turns the share's access level into text, which is then placed
        // into the access_level_value format string.
        guestViewHolder.mAccessLevelText.setText(mContext.getString(R.string.access_level_value, Utilities.getAccessLevel(mContext, share.getAccessLevel())));

        guestViewHolder.mFromText.setText(mContext.getString(R.string.from, Utilities.dateToString(startedAt, "MMM dd yyyy, HH:mm")));

        // Tints the avatar's current drawable white on every bind.
        Utilities.setColorFilter(guestViewHolder.mAvatarImage.getDrawable(), mContext.getResources().getColor(R.color.white));
    }

    @Override
    public int getItemCount() {
        return mSharedLocationList.size();
    }

    public interface GuestListener {
        void revokeVisitor(int position, Location location);
    }

    class GuestViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameText;
        private TextView mFromText;
        private TextView mAccessLevelText;
        private ImageView mAvatarImage;

        public GuestViewHolder(View itemView) {
            super(itemView);
            mNameText = itemView.findViewById(R.id.name_text);
            mFromText = itemView.findViewById(R.id.from_text);
            mAccessLevelText = itemView.findViewById(R.id.access_level_text);
            mAvatarImage = itemView.findViewById(R.id.avatar_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, row clicks do nothing.
                    if (mGuestListener == null)
                        return;
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items move. NO_POSITION means the row is being removed
                    // or a layout is pending, and the click is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Location location = mSharedLocationList.get(position);
                    mGuestListener.revokeVisitor(position, location);
                }
            });
        }
    }

}
