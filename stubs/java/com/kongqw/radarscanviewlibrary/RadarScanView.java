// Stand-in for the unserved com.kongqw radarscanviewlibrary: RadarScanView, rings with a sweep while scanning.
package com.kongqw.radarscanviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class RadarScanView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScanning;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.rgb(0, 200, 120));
    }

    public void startScan() {
        mScanning = true;
        invalidate();
    }

    public void stopScan() {
        mScanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, mPaint);
        }
        if (mScanning) {
            // One turn every 3.6 seconds.
            double angle = Math.toRadians(SystemClock.uptimeMillis() / 10 % 360);
            canvas.drawLine(cx, cy, cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle), mPaint);
            postInvalidateOnAnimation();
        }
    }
}
