// Stand-in for the unserved com.chibde android-audio-visualizer library: LineVisualizer, a player's waveform as a line.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class LineVisualizer extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer mVisualizer;
    private byte[] mWaveform;

    public LineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLUE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Captures the waveform of the given audio session. Needs RECORD_AUDIO.
     */
    public void setPlayer(int audioSessionId) {
        release();
        mVisualizer = new Visualizer(audioSessionId);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                mWaveform = waveform;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        byte[] waveform = mWaveform;
        if (waveform == null || waveform.length < 2) {
            return;
        }
        float step = getWidth() / (float) (waveform.length - 1);
        float cy = getHeight() / 2f;
        // Samples are unsigned 8-bit, 128 being silence.
        for (int i = 1; i < waveform.length; i++) {
            float y0 = cy - ((waveform[i - 1] & 0xFF) - 128) * cy / 128;
            float y1 = cy - ((waveform[i] & 0xFF) - 128) * cy / 128;
            canvas.drawLine(step * (i - 1), y0, step * i, y1, mPaint);
        }
    }
}
