/*
 * Shows controllable items as square tiles, each with an on/off action button, a type icon, a name
 * and a settings area. One click handler in the view holder dispatches on which of the three views
 * was tapped. The action button flips the holder's on/off flag, swaps its icon and reports the new
 * state, while the type icon and settings area report the item. Every bind resets the tile to off,
 * so the shown state comes only from taps since the last bind.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.util.Utilities;

public class ControllableAdapter extends RecyclerView.Adapter<ControllableAdapter.ControllableViewHolder> {

    // Private member variable declarations
    private Context mContext;
    private List<Controllable> mControllableList;
    private ControllableListener mControllableListener;


    public ControllableAdapter(Context context, List<Controllable> list, ControllableListener listener) {
        mContext = context;
        mControllableList = list;
        mControllableListener = listener;
    }

    /**
     * Each callback gets the adapter position and the item; actionClicked also gets the state
     * after the toggle.
     */
    public interface ControllableListener {
        void actionClicked(int index, Controllable controllable, boolean isOn);
        void itemClicked(int index, Controllable controllable);
        void settingClicked(int index, Controllable controllable);
    }

    class ControllableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mActionImage;
        private ImageView mTypeImage;
        private TextView mNameText;
        private LinearLayout mSettingLayout;
        /**
         * The on/off state lives in the holder and starts off; each bind starts it off again, so
         * a recycled holder does not carry another tile's state.
         */
        private boolean mIsOn;


        public ControllableViewHolder(View itemView) {
            super(itemView);

            mActionImage = itemView.findViewById(R.id.action_image);
            mTypeImage = itemView.findViewById(R.id.type_image);
            mNameText = itemView.findViewById(R.id.name_text);
            mSettingLayout = itemView.findViewById(R.id.setting_layout);
            mIsOn = false;

            // Only these three views get the shared listener; a tap elsewhere on the tile does
            // nothing.
            mActionImage.setOnClickListener(this);
            mTypeImage.setOnClickListener(this);
            mSettingLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            int index = getAdapterPosition();
            // NO_POSITION means the holder is leaving the list, so the tap is dropped before any
            // state changes.
            if (index == RecyclerView.NO_POSITION)
                return;
            Controllable controllable = mControllableList.get(index);

            switch (viewId) {
                case R.id.action_image:
                    // Only the action button plays a click sound. The icon is flipped before the
                    // listener is called, so the listener sees the same on/off value the tile now
                    // shows.
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    mIsOn = !mIsOn;
                    if (mIsOn)
                        mActionImage.setImageResource(R.drawable.on);
                    else mActionImage.setImageResource(R.drawable.off);
                    if (mControllableListener != null)
                        mControllableListener.actionClicked(index, controllable, mIsOn);
                    break;
                case R.id.type_image:
                    if (mControllableListener != null)
                        mControllableListener.itemClicked(index, controllable);
                    break;
                case R.id. setting_layout:
                    if (mControllableListener != null)
                        mControllableListener.settingClicked(index, controllable);
                    break;
                default: break;
            }
        }

    }

    @Override
    public ControllableAdapter.ControllableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_controllable_item, parent, false);
        return new ControllableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ControllableAdapter.ControllableViewHolder holder, int position) {
        // Half the screen width less 40dp, used for both sides so the tile is square; if the
        // screen is 1080 px and 40dp is 120 px, the tile is 420 px and each icon 140 px.
        int width = Utilities.getWidth(mContext)/2 - Utilities.dpToPixels(40f, mContext);
        holder.itemView.getLayoutParams().width = width;
        holder.itemView.getLayoutParams().height = width;
        holder.mActionImage.getLayoutParams().width = width/3;
        holder.mActionImage.getLayoutParams().height = width/3;
        holder.mTypeImage.getLayoutParams().width = width/3;
        holder.mTypeImage.getLayoutParams().height = width/3;

        Controllable controllable = mControllableList.get(position);
        // The type icon is found by the lower-cased type name among the drawables.
        holder.mTypeImage.setImageResource(mContext.getResources().getIdentifier(
                controllable.getType().toLowerCase(), "drawable", mContext.getPackageName()));
        holder.mNameText.setText(controllable.getName());
        holder.mIsOn = false;
        // Keeps the icon in step with the reset flag.
        holder.mActionImage.setImageResource(R.drawable.off);
    }

    @Override
    public int getItemCount() {
        return mControllableList.size();
    }

}
