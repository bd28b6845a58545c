/*
 * Vertical slider widget whose progress runs from 0 at the bottom to 100 at the top. The
 * constructor inflates the layout, applies a drawable, a title and a thumb size from XML
 * attributes, and starts at 0. Touches on the bar set the progress, which is clamped and shown as
 * a whole-number percentage. The thumb is moved by its top margin, and the listener is notified of
 * start, change and stop.
 */
package net.melnero.leyard.planarhome.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.util.Utilities;

public class VerticalSeekBar extends LinearLayout implements View.OnTouchListener {

    private static final int MIN = 0;
    private static final int MAX = 100;

    private CardView mBarCard;
    private View mBarBackgroundView;
    private TextView mTitleText;
    private TextView mProgressText;
    private ImageView mThumbImage;

    private float mProgress;
    private OnProgressChangeListener mOnProgressChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.layout_vertical_seekbar, this);
        mBarCard = view.findViewById(R.id.bar_card);
        mBarBackgroundView = view.findViewById(R.id.bar_background_view);
        mTitleText = view.findViewById(R.id.title_text);
        mProgressText = view.findViewById(R.id.progress_text);
        mThumbImage = view.findViewById(R.id.thumb_image);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBar);
        // sb_drawable and sb_text give the bar drawable and title. sb_thumb_size gives the thumb
        // size, 60 dp by default. The bar width is two thirds of it, with top and bottom insets of
        // half.
        Drawable background = typedArray.getDrawable(R.styleable.SeekBar_sb_drawable);
        String title = typedArray.getString(R.styleable.SeekBar_sb_text);
        int size = typedArray.getDimensionPixelSize(R.styleable.SeekBar_sb_thumb_size, Utilities.dpToPixels(60, getContext()));
        typedArray.recycle();
        mBarCard.getLayoutParams().width = size * 2 / 3;
        MarginLayoutParams layoutParams = (MarginLayoutParams) mBarBackgroundView.getLayoutParams();
        int margin = size / 2;
        layoutParams.setMargins(0, margin, 0, margin);
        mThumbImage.getLayoutParams().width = size;
        mThumbImage.getLayoutParams().height = size;
        mBarBackgroundView.setBackground(background);
        mTitleText.setText(title);
        // Progress starts at the bottom. The thumb is placed once onSizeChanged supplies a height.
        mProgress = MIN;
        mBarCard.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int thumbHeight = mThumbImage.getLayoutParams().height;
        // Centring the thumb on the finger: the touch y is shifted up by half the thumb height,
        // using integer division.
        float moveY = event.getY() - thumbHeight / 2;
        float totalHeight = mBarCard.getHeight() - thumbHeight;
        // The axis is inverted so the top is 100. With a 600 px bar and a 90 px thumb, y = 300
        // gives (510 - 255) / 510 * 100 = 50, and y = 45 gives 100. Touches below the track are
        // capped to 0, and touches above it give values over 100 that touchupProgress clamps.
        mProgress = (totalHeight - (moveY > totalHeight ? totalHeight : moveY)) / totalHeight * MAX;
        touchupProgress();
        // Only MOVE reports the new value through onProgressChanged. DOWN and UP send only the
        // start and stop events, and any other action only repositions the thumb.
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
        return true;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        touchupProgress();
        // Programmatic changes are reported with isTouch false, after clamping.
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChanged(this, mProgress, false);
        }
        updateView();
    }

    public float getProgress() {
        return mProgress;
    }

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
        updateView();
    }

    private void updateView() {
        int thumbHeight = mThumbImage.getLayoutParams().height;
        int totalHeight = mBarCard.getHeight();
        // Before layout, getHeight is 0, so the measured height is used. If that is still 0, the
        // thumb is not moved.
        if (totalHeight == 0) {
            totalHeight = mBarCard.getMeasuredHeight();
        }

        if (totalHeight > 0) {
            // Top margin grows as progress falls: 100% gives 0, and 25% on a 600 px bar with a 90
            // px thumb gives 0.75 * 510 = 382 px.
            int moving = (int) ((MAX - mProgress) / (double) MAX * (totalHeight - thumbHeight));
            MarginLayoutParams layoutParams = (MarginLayoutParams) mThumbImage.getLayoutParams();
            layoutParams.setMargins(0, moving, 0, 0);
            mThumbImage.requestLayout();
        }
    }

    public interface OnProgressChangeListener {

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onProgressChanged(VerticalSeekBar seekBar, float progress, boolean isTouch);

        void onStopTrackingTouch(VerticalSeekBar seekBar);

    }

}
