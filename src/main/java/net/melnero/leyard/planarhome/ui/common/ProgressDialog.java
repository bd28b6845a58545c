/*
 * Shared, non-cancelable progress dialog with an optional message. The single instance is created
 * lazily by getInstance, and it holds at most one Dialog at a time. show builds a fresh dialog
 * each call, setText edits the visible message, and hide dismisses it. Errors while showing or
 * hiding are logged, not thrown.
 */
package net.melnero.leyard.planarhome.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.R;

public class ProgressDialog {

    public static ProgressDialog mProgressDialog;

    private Dialog mDialog;
    private TextView mMessageText;

    private ProgressDialog() {

    }

    /**
     * Lazily creates the single instance on first use; later calls return the same object and its
     * current dialog.
     */
    public static ProgressDialog getInstance() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog();
        }
        return mProgressDialog;
    }

    public void show(Context context) {
        show(context, null);
    }

    public void show(Context context, String message) {
        try {
            // Calling show again dismisses the earlier dialog before replacing it.
            hide();
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.layout_progress);
            mDialog.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            mMessageText = mDialog.findViewById(R.id.message_text);
            // A null or empty message hides the text view entirely, leaving only the progress bar.
            if (message == null || message.isEmpty()) {
                mMessageText.setVisibility(View.GONE);
            } else {
                mMessageText.setVisibility(View.VISIBLE);
                mMessageText.setText(message);
            }
            // A transparent window background leaves only the layout's own drawing visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches cannot close it, so the dialog stays until hide()
            // or another show().
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } catch (Exception e) {
            Logger.e(e, "Failed to show progress dialog");
        }
    }

    public void setText(String message) {
        if (mMessageText != null) {
            mMessageText.setText(message);
        }
    }

    public void hide() {
        if (mDialog != null) {
            try {
                // The text reference is cleared first, so setText after hide does nothing.
                mMessageText = null;
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
                Logger.e(e, "Failed to hide progress dialog");
            }
        }
    }

}
