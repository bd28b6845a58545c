/*
 * Lays out dots around a circle of diameter mDiameter, one row per CircleDot, by giving each dot
 * margins from the sine and cosine of its degree. Positive dots are anchored to the right edge of
 * their row and the others to the left. Each row's top margin is corrected by the heights and
 * margins of earlier rows, which are kept in mVerticalMargins between binds.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.CircleDot;
import net.melnero.leyard.planarhome.util.Utilities;

public class CircleDotAdapter extends RecyclerView.Adapter<CircleDotAdapter.CircleDotViewHolder> {

    // Private member variable declarations
    private Context mContext;
    private int mDiameter;
    private List<CircleDot> mCircleDotList;
    /**
     * Top margin stored per row index (degree/30); later rows read it, so rows must be bound from
     * row 0 upward, or the lookup returns null and unboxing it throws.
     */
    private Map<Integer, Integer> mVerticalMargins;


    public CircleDotAdapter(Context context, int diameter, List<CircleDot> list) {
        mContext = context;
        mDiameter = diameter;
        mCircleDotList = list;

        mVerticalMargins = new HashMap<>();
    }

    class CircleDotViewHolder extends RecyclerView.ViewHolder {

        private ImageView mDotImage;


        public CircleDotViewHolder(View itemView) {
            super(itemView);

            mDotImage = itemView.findViewById(R.id.dot_image);
        }

    }

    @Override
    public CircleDotAdapter.CircleDotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_circle_dot_item, parent, false);
        return new CircleDotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CircleDotAdapter.CircleDotViewHolder holder, int position) {
        CircleDot circleDot = mCircleDotList.get(position);
        boolean highlighted = circleDot.isHighlighted();
        int desiredColor = mContext.getResources().getColor(R.color.lightgray);
        if (highlighted)
            desiredColor = mContext.getResources().getColor(R.color.progress_indicator);
        holder.mDotImage.setBackgroundTintList(ColorStateList.valueOf(desiredColor));

        int degree = circleDot.getDegree();
        boolean isPositive = circleDot.isPositive();
        if (isPositive)
            ((LinearLayout)holder.itemView).setGravity(Gravity.RIGHT);
        else
            ((LinearLayout)holder.itemView).setGravity(Gravity.LEFT);

        int horizontalDistance;
        int verticalDistance;

        int dotWidth = holder.mDotImage.getLayoutParams().width;
        // (mDiameter - dotWidth) / 2 is integer division done before the sine scales it; with
        // diameter 200 and dot 20 that is 90, a sine of 0.5 gives 45, and leftMargin is 45 - 10 =
        // 35.
        horizontalDistance = (int)((mDiameter - dotWidth) / 2 * Utilities.sin(degree));
        int leftMargin = horizontalDistance - (dotWidth/2);

        verticalDistance = (int)((mDiameter - dotWidth) / 2 * Utilities.cos(degree));
        // Measured down from the circle's centre: with the same numbers and a cosine of 0.5,
        // verticalDistance is 45 and topMargin is 100 - (45 + 10) = 45.
        int topMargin = mDiameter/2 - (verticalDistance + (dotWidth/2));
        // Each row sits below the previous ones, so subtract their heights and margins
        int row = degree/30;
        // For degree 60 the row is 2, so the dot height plus the stored margin is subtracted once
        // for row 1 and once for row 0.
        for (int i = row; i > 0; i--) {
            topMargin -= (dotWidth + mVerticalMargins.get(i-1));
        }
        // This row's corrected margin is stored for the rows after it; the horizontal offset then
        // goes on the anchored side, as a right margin for positive dots and a left margin for the
        // rest.
        mVerticalMargins.put(row, topMargin);

        ((ViewGroup.MarginLayoutParams)holder.mDotImage.getLayoutParams()).setMargins(
                isPositive?0:leftMargin, topMargin, isPositive?leftMargin:0, 0);
    }

    @Override
    public int getItemCount() {
        return mCircleDotList.size();
    }

}
