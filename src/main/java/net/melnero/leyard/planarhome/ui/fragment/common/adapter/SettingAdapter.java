/*
 * Binds a list of Setting items to RecyclerView rows, each showing a title, a value and an
 * optional action image between a top and a bottom divider line. The list is read, not copied, on
 * every bind and click, so callers that change it must notify the adapter. Each holder is its own
 * click listener and is attached either to the action image or to the whole row, as the setting
 * chooses. Clicks reach the SettingListener with the row's current position.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Setting;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHoder> {

    /**
     * Used only to look up the default white title color.
     */
    private Context mContext;
    private List<Setting> mSettingList;
    private SettingListener mSettingListener;

    public SettingAdapter(Context context, List<Setting> settingList, SettingListener listener) {
        this.mContext = context;
        this.mSettingList = settingList;
        this.mSettingListener = listener;
    }

    @Override
    public SettingViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_item, parent, false);
        return new SettingViewHoder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHoder holder, int position) {
        Setting setting = mSettingList.get(position);

        // Dividers show only between rows: the first row hides its top line and the last row hides
        // its bottom line, so a one-item list shows neither. The else branches reset whatever
        // visibility a recycled holder carried.
        if (position == 0)
            holder.mTopLine.setVisibility(View.GONE);
        else
            holder.mTopLine.setVisibility(View.VISIBLE);

        if (position == mSettingList.size() - 1)
            holder.mBottomLine.setVisibility(View.GONE);
        else
            holder.mBottomLine.setVisibility(View.VISIBLE);

        holder.mTitleText.setText(setting.getTitle());
        holder.mValueText.setText(setting.getValue());

        // -1 means no custom color and any other value is applied as a color int; the white
        // fallback keeps a recycled row from keeping another setting's color.
        int titleColor = setting.getTitleColor();
        if (titleColor != -1)
            holder.mTitleText.setTextColor(titleColor);
        else
            holder.mTitleText.setTextColor(mContext.getResources().getColor(R.color.white));

        int imageId = setting.getImageId();
        // -1 means no image; INVISIBLE rather than GONE keeps the image's space in the row's
        // layout.
        if (imageId == -1)
            holder.mActionImage.setVisibility(View.INVISIBLE);
        else {
            holder.mActionImage.setVisibility(View.VISIBLE);
            holder.mActionImage.setImageResource(imageId);
        }

        // A recycled holder may carry the other kind of listener, so that one is cleared.
        if (setting.actionByImage()) {
            holder.mActionImage.setOnClickListener(holder);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.itemView.setOnClickListener(holder);
            holder.mActionImage.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mSettingList.size();
    }

    public interface SettingListener {
        void settingClicked(int position, Setting setting);
    }

    /**
     * An inner class, so it reads the adapter's current list and listener when a click happens.
     */
    class SettingViewHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mTopLine;
        private TextView mTitleText, mValueText;
        private ImageView mActionImage;
        private View mBottomLine;

        public SettingViewHoder(View itemView) {
            super(itemView);
            this.mTopLine = itemView.findViewById(R.id.top_line);
            this.mTitleText = itemView.findViewById(R.id.title_text);
            this.mValueText = itemView.findViewById(R.id.value_text);
            this.mActionImage = itemView.findViewById(R.id.action_image);
            this.mBottomLine = itemView.findViewById(R.id.bottom_line);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks do nothing.
            if (mSettingListener != null) {
                // The position is read at click time rather than stored at bind time, so it stays
                // right after inserts or removals. NO_POSITION comes back while the row is being
                // removed or its layout is pending, and then the click is dropped.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                Setting setting = mSettingList.get(position);

                mSettingListener.settingClicked(position, setting);
            }
        }
    }
}
