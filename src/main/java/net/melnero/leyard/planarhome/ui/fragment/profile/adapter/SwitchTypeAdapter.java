/*
 * Shows SwitchType items as RecyclerView cells that hold only an image and have no click handling.
 * Each bind sizes the cell from the screen height and loads a drawable named after the type.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.SwitchType;
import net.melnero.leyard.planarhome.util.Utilities;

public class SwitchTypeAdapter extends RecyclerView.Adapter<SwitchTypeAdapter.SwitchTypeViewHolder> {

    private Context mContext;
    private List<SwitchType> mTypeList;

    public SwitchTypeAdapter(Context context, List<SwitchType> typeList) {
        mContext = context;
        mTypeList = typeList;
    }

    @Override
    public SwitchTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View switchTypeItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_switch_type_item, parent, false);
        return new SwitchTypeViewHolder(switchTypeItem);
    }

    @Override
    public void onBindViewHolder(SwitchTypeViewHolder holder, int position) {
        // Set item size
        int screenHeight = Utilities.getHeight(mContext) - Utilities.dpToPixels(200, mContext);
        holder.itemView.getLayoutParams().width = screenHeight/4;
        holder.itemView.getLayoutParams().height = screenHeight/2;

        // Show related type images
        SwitchType type = mTypeList.get(position);
        // The drawable name is "switch_" plus the lowercased type, so type "Dimmer" loads
        // switch_dimmer. getIdentifier returns 0 if no such drawable exists.
        holder.mTypeImage.setImageResource(mContext.getResources()
                .getIdentifier("switch_" + type.getType().toLowerCase(), "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    class SwitchTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTypeImage;

        public SwitchTypeViewHolder(View itemView) {
            super(itemView);
            mTypeImage = itemView.findViewById(R.id.type_image);
        }
    }

}
