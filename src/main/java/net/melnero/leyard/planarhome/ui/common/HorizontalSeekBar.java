/*
 * Horizontal slider widget that maps a touch on its bar to a progress value from 0 to 100. The
 * value is shown as a whole-number percentage, and the thumb moves by setting its left margin. The
 * constructor inflates the layout, sizes the bar and thumb from XML attributes and paints a
 * left-to-right gradient between two colours. Touch input and setProgress both clamp the value,
 * update the text and reposition the thumb, then notify the listener. The listener is told whether
 * the change came from a touch or from code.
 */
package net.melnero.leyard.planarhome.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.util.Utilities;

public class HorizontalSeekBar extends LinearLayout implements View.OnTouchListener {

    private static final int MIN = 0;
    private static final int MAX = 100;

    private CardView mBarCard;
    private View mBarBackgroundView;
    private RelativeLayout mThumbLayout;
    private TextView mProgressText;
    private ImageView mThumbImage;

    private int mStartColor;
    private int mEndColor;
    /**
     * Always kept between MIN and MAX by touchupProgress after every write.
     */
    private float mProgress;
    private OnProgressChangeListener mOnProgressChangeListener;

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.layout_horizontal_seekbar, this);
        mBarCard = view.findViewById(R.id.bar_card);
        mBarBackgroundView = view.findViewById(R.id.bar_background_view);
        mThumbLayout = view.findViewById(R.id.thumb_layout);
        mThumbImage = view.findViewById(R.id.thumb_image);
        mProgressText = view.findViewById(R.id.progress_text);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBar);
        // sb_thumb_size sets the thumb size, 60 dp by default. The bar is two thirds as tall
        // and the gradient is inset by half on each side. For example, a 90 px thumb gives a 60 px
        // bar and 45 px margins.
        int size = typedArray.getDimensionPixelSize(R.styleable.SeekBar_sb_thumb_size, Utilities.dpToPixels(60, getContext()));
        mBarCard.getLayoutParams().height = size * 2 / 3;
        MarginLayoutParams layoutParams = (MarginLayoutParams) mBarBackgroundView.getLayoutParams();
        int margin = size / 2;
        layoutParams.setMargins(margin, 0, margin, 0);
        mThumbLayout.getLayoutParams().width = size;
        mThumbLayout.getLayoutParams().height = size;
        // sb_color_start is the gradient start, transparent by default. sb_color_end is the end,
        // white by default.
        mStartColor = typedArray.getColor(R.styleable.SeekBar_sb_color_start, getContext().getResources().getColor(R.color.transparent));
        mEndColor = typedArray.getColor(R.styleable.SeekBar_sb_color_end, getContext().getResources().getColor(R.color.white));
        typedArray.recycle();
        // setEndColor also resets progress to MAX, so a new bar starts full. No listener can be
        // set yet at this point, so nothing is notified.
        setEndColor(mEndColor);
        mBarCard.setOnTouchListener(this);
    }

    /**
     * Rebuilds the gradient with the stored start colour and the new end colour, then moves
     * progress to 100 and notifies any listener with isTouch false.
     */
    public void setEndColor(int color) {
        mEndColor = color;
        mBarBackgroundView.setBackground(getBackgroundDrawable(mStartColor, mEndColor));
        setProgress(MAX);
    }

    public int getEndColor() {
        return mEndColor;
    }

    /**
     * Left-to-right gradient with 15 dp rounded corners and a 1 dp white outline.
     */
    private GradientDrawable getBackgroundDrawable(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(Utilities.dpToPixels(15, getContext()));
        drawable.setStroke(Utilities.dpToPixels(1, getContext()), getContext().getResources().getColor(R.color.white));
        return drawable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int thumbWidth = mThumbLayout.getLayoutParams().width;
        // Centring the thumb on the finger: the touch x is shifted left by half the thumb width,
        // using integer division.
        float moveX = event.getX() - thumbWidth / 2;
        float totalWidth = mBarCard.getWidth() - thumbWidth;
        // Positions past the right end are capped at 100. Negative values to the left of the bar
        // are clamped to 0 by touchupProgress. For example, with a 600 px bar and a 90 px thumb, a
        // touch at x = 300 gives 255 / 510 * 100 = 50.
        mProgress = (moveX > totalWidth ? totalWidth : moveX) / totalWidth * MAX;
        touchupProgress();
        // Progress is recomputed for every action, but only MOVE reports it through
        // onProgressChanged. DOWN and UP send only the start and stop events, and other actions
        // such as CANCEL notify nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onProgressChanged(this, mProgress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        updateView();
        // Consuming every event keeps the following MOVE and UP events coming to this bar.
        return true;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    /**
     * Out-of-range input is clamped before the listener sees it; for example, 150 is reported as
     * 100.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        touchupProgress();
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChanged(this, mProgress, false);
        }
        updateView();
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Clamps progress to 0 to 100 and shows it truncated, so 49.9 displays as "49%".
     */
    private void touchupProgress() {
        if (mProgress > MAX) {
            mProgress = MAX;
        } else if (mProgress < MIN) {
            mProgress = MIN;
        }
        mProgressText.setText((int) mProgress + "%");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Progress set during construction could not place the thumb while the width was still
        // zero, so the thumb is placed again once a real size is known.
        updateView();
    }

    private void updateView() {
        int thumbWidth = mThumbLayout.getLayoutParams().width;
        int totalWidth = mBarCard.getWidth();
        // Before layout, getWidth is 0, so the measured width is tried. If that is also 0, the
        // thumb is left where it is.
        if (totalWidth == 0) {
            totalWidth = mBarCard.getMeasuredWidth();
        }

        if (totalWidth > 0) {
            // Left margin is the progress share of the free track: 50% on a 600 px bar with a 90
            // px thumb gives 0.5 * 510 = 255 px.
            int moving = (int) (mProgress / (double) MAX * (totalWidth - thumbWidth));
            MarginLayoutParams layoutParams = (MarginLayoutParams) mThumbLayout.getLayoutParams();
            layoutParams.setMargins(moving, 0, 0, 0);
            mThumbLayout.requestLayout();
        }
    }

    public interface OnProgressChangeListener {

        void onStartTrackingTouch(HorizontalSeekBar seekBar);

        void onProgressChanged(HorizontalSeekBar seekBar, float progress, boolean isTouch);

        void onStopTrackingTouch(HorizontalSeekBar seekBar);

    }

}
