/*
 * Asks ParseManager to reset the password for the first execute argument on a background thread.
 * It then reports success or failure to the listener on the UI thread.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import net.melnero.leyard.planarhome.data.ParseManager;

public class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private ResetPasswordListener mResetPasswordListener;
    private Exception mException;

    public ResetPasswordTask(Context context, ResetPasswordListener resetPasswordListener) {
        mContext = context;
        mResetPasswordListener = resetPasswordListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            ParseManager.resetPassword(params[0]);
        } catch (Exception e) {
            // The exception is stored without being logged, unlike in the other tasks.
            mException = e;
        }
        // Returns true even on failure; onPostExecute branches on mException, so the returned
        // value carries no meaning.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (mException == null) {
            if (mResetPasswordListener != null) {
                mResetPasswordListener.resetPasswordSuccessful();
            }
        } else {
            if (mResetPasswordListener != null) {
                mResetPasswordListener.failedToResetPassword(mException);
            }

        }
    }

    public interface ResetPasswordListener {
        void resetPasswordSuccessful();

        void failedToResetPassword(Exception e);
    }
}
