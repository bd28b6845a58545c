/*
 * Shows Group items as square RecyclerView cells sized from half the screen width, each with a
 * type icon looked up by name and the group's name. onCreateViewHolder inflates a cell, and its
 * holder attaches one click listener. onBindViewHolder sizes and fills the cell on every reuse. A
 * tap reports the position and the Group to SwitchGroupListener.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile.adapter;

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
import net.melnero.leyard.planarhome.util.Utilities;

public class SwitchGroupAdapter extends RecyclerView.Adapter<SwitchGroupAdapter.SwitchGroupViewHolder> {

    /**
     * Receives the clicked position and the Group at that position in the current list.
     */
    public interface SwitchGroupListener {
        void groupSelected(int position, Group group);
    }

    private Context mContext;
    private List<Group> mGroupList;
    private SwitchGroupListener mSwitchGroupListener;

    public SwitchGroupAdapter(Context context, List<Group> groupList,
                               SwitchGroupListener groupListener) {
        mContext = context;
        mGroupList = groupList;
        mSwitchGroupListener = groupListener;
    }

    @Override
    public SwitchGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View switchGroupItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_switch_group_item, parent, false);
        return new SwitchGroupViewHolder(switchGroupItem);
    }

    @Override
    public void onBindViewHolder(SwitchGroupViewHolder holder, int position) {
        // Set item and type image size
        int groupWidth = Utilities.getWidth(mContext)/2 - Utilities.dpToPixels(40, mContext);
        holder.itemView.getLayoutParams().width = groupWidth;
        holder.itemView.getLayoutParams().height = groupWidth;
        holder.mTypeImage.getLayoutParams().width = groupWidth/3;
        holder.mTypeImage.getLayoutParams().height = groupWidth/3;

        Group group = mGroupList.get(position);
        // The drawable is resolved at runtime from the lowercased group type, so a type "Light"
        // needs a drawable named light. getIdentifier returns 0 when no such drawable exists, and
        // a null type throws in toLowerCase.
        holder.mTypeImage.setImageResource(mContext.getResources()
                .getIdentifier(group.getType().toLowerCase(), "drawable", mContext.getPackageName()));
        holder.mNameText.setText(group.getName());
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    class SwitchGroupViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTypeImage;
        private TextView mNameText;

        public SwitchGroupViewHolder(View itemView) {
            super(itemView);
            mTypeImage = itemView.findViewById(R.id.type_image);
            mNameText = itemView.findViewById(R.id.name_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwitchGroupListener != null) {
                        int position = getAdapterPosition();
                        // Stale holders report NO_POSITION; skipping them keeps get from being
                        // called with -1.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        Group group = mGroupList.get(position);
                        mSwitchGroupListener.groupSelected(position, group);
                    }
                }
            });
        }
    }

}
