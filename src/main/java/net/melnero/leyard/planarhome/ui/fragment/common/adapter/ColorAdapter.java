/*
 * Shows a palette of colour swatches from a list of packed colour ints, each tinted with its
 * colour and sized so that six fit across the screen. Taps report the index and colour, and long
 * presses report just the index, both through an optional ColorListener.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.util.Utilities;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    // Private member variable declarations
    private Context mContext;
    /**
     * Packed colour ints, passed straight to ColorStateList.valueOf on bind.
     */
    private List<Integer> mColorList;
    private ColorListener mColorListener;


    public ColorAdapter(Context context, List<Integer> list,
                        ColorListener listener) {
        mContext = context;
        mColorList = list;
        mColorListener = listener;
    }

    public interface ColorListener {
        void onClickItem(int index, int color);
        void onLongClickItem(int index);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView mColorImage;

        private ColorViewHolder(View itemView) {
            super(itemView);

            mColorImage = itemView.findViewById(R.id.color_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder whose row is being removed has NO_POSITION, so it returns before
                    // indexing the list.
                    int index = getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION)
                        return;
                    int value = mColorList.get(index);
                    if (mColorListener != null)
                        mColorListener.onClickItem(index, value);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int index = getAdapterPosition();
                    // Returning true, even when the position is gone, marks the long press as
                    // handled so a normal click does not follow it.
                    if (index == RecyclerView.NO_POSITION)
                        return true;
                    if (mColorListener != null)
                        mColorListener.onLongClickItem(index);

                    return true;
                }
            });

        }

    }

    @Override
    public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorAdapter.ColorViewHolder holder, int position) {
        int color = mColorList.get(position);
        // Tints the background, so the image's own drawable is left untouched.
        holder.mColorImage.setBackgroundTintList(ColorStateList.valueOf(color));
        
        // Screen width minus seven 30dp gaps, split six ways; if the screen is 1080 px and 30dp is
        // 90 px, that is (1080 - 630) / 6 = 75 px. Setting the params on each bind gives every
        // recycled swatch the same size.
        int width = (Utilities.getWidth(mContext) -
                Utilities.dpToPixels(30f, mContext) * 7) / 6;
        holder.mColorImage.getLayoutParams().width = width;
        holder.mColorImage.getLayoutParams().height = width;
    }

    @Override
    public int getItemCount() {
        return mColorList.size();
    }

}
