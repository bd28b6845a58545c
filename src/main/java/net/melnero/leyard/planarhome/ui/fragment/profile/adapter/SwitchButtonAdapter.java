/*
 * Binds a list of SwitchButton items to RecyclerView cells. Each cell is an image whose size and
 * bottom margin depend on its position, and whose background and action icon show whether the
 * button is configured. onCreateViewHolder inflates a cell, and its holder attaches one click
 * listener at that point. onBindViewHolder then reapplies layout and status each time the cell is
 * reused. A tap is passed back through SwitchButtonListener with the current position and the item
 * read from the shared list.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.SwitchButton;
import net.melnero.leyard.planarhome.util.Utilities;

public class SwitchButtonAdapter extends RecyclerView.Adapter<SwitchButtonAdapter.SwitchButtonViewHolder> {

    /**
     * Callback for a tapped cell; it receives the adapter position at click time and the list item
     * at that position.
     */
    public interface SwitchButtonListener {
        void switchButtonClicked(int position, SwitchButton switchButton);
    }

    private Context mContext;
    /**
     * Held by reference, and read both when binding and when clicking, so any change to this list
     * needs a matching notify call on the adapter before the cells reflect it.
     */
    private List<SwitchButton> mSwitchButtonList;
    private SwitchButtonListener mSwitchButtonListener;

    public SwitchButtonAdapter(Context context, List<SwitchButton> switchButtonList,
                               SwitchButtonListener switchButtonListener) {
        mContext = context;
        mSwitchButtonList = switchButtonList;
        mSwitchButtonListener = switchButtonListener;
    }

    @Override
    public SwitchButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View switchButtonItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_switch_button_item, parent, false);
        return new SwitchButtonViewHolder(switchButtonItem);
    }

    @Override
    public void onBindViewHolder(SwitchButtonViewHolder holder, int position) {
        // Size and bottom margin of each button depend on its position
        holder.mStatusImage.getLayoutParams().width = Utilities.dpToPixels(132, mContext);
        // Every cell is 132dp wide; positions 0 and 3 are 88dp tall and all other positions 85dp.
        if (position == 0 || position == 3) {
            holder.mStatusImage.getLayoutParams().height = Utilities.dpToPixels(88, mContext);
        } else {
            holder.mStatusImage.getLayoutParams().height = Utilities.dpToPixels(85, mContext);
        }

        // Positions 0 and 2 get an 8dp bottom margin and position 1 gets 10dp; other positions
        // keep whatever margin their layout params already carry.
        if (position == 0 || position == 2) {
            ((ViewGroup.MarginLayoutParams)holder.mStatusImage.getLayoutParams()).setMargins(
                    0, 0, 0, Utilities.dpToPixels(8, mContext));
        } else if (position == 1) {
            ((ViewGroup.MarginLayoutParams)holder.mStatusImage.getLayoutParams()).setMargins(
                    0, 0, 0, Utilities.dpToPixels(10, mContext));
        }

        // Show button background based on its status configured or not configured
        SwitchButton switchButton = mSwitchButtonList.get(position);
        // Configured buttons get the primary colour and hide the action image; unconfigured ones
        // get light gray and show the action image tinted with the primary colour.
        if (switchButton.isConfigured()) {
            holder.mStatusImage.setBackground(new ColorDrawable(
                    mContext.getResources().getColor(R.color.colorPrimary)));
            holder.mActionImage.setVisibility(View.GONE);
        } else {
            holder.mStatusImage.setBackground(new ColorDrawable(
                    mContext.getResources().getColor(R.color.lightgray)));
            holder.mActionImage.setVisibility(View.VISIBLE);
            Utilities.setColorFilter(holder.mActionImage.getDrawable(),
                    mContext.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        return mSwitchButtonList.size();
    }

    class SwitchButtonViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStatusImage;
        private ImageView mActionImage;

        public SwitchButtonViewHolder(View itemView) {
            super(itemView);
            mStatusImage = itemView.findViewById(R.id.status_image);
            mActionImage = itemView.findViewById(R.id.action_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if (mSwitchButtonListener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition gives NO_POSITION while the item is being removed or
                        // a layout is pending; returning here avoids calling get(-1) on the list.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        SwitchButton switchButton = mSwitchButtonList.get(position);
                        mSwitchButtonListener.switchButtonClicked(position, switchButton);
                    }
                }
            });
        }
    }

}
