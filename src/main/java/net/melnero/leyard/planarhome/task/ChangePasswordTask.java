/*
 * Changes the user's password to params[0] on a background thread through
 * ParseManager.changePassword, then tells the listener whether it worked. The outcome is carried
 * by mException, not by the Boolean result.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.data.ParseManager;

public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private ChangePasswordListener mChangePasswordListener;
    private Exception mException;

    public ChangePasswordTask(Context context,
    		ChangePasswordListener changePasswordListener) {
        this.mContext = context;
        this.mChangePasswordListener = changePasswordListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
        	ParseManager.changePassword(params[0]);
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to change password");
        	mException = exception;
        }

        // The result is true even after a failure; onPostExecute ignores it and checks mException
        // instead.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
    	// The listener is optional; when it is null, neither outcome is reported.
    	if (mException == null) {
    		if (this.mChangePasswordListener != null) {
    			this.mChangePasswordListener.passwordChanged();
    		}
    	}
    	else {
    		if (this.mChangePasswordListener != null) {
    			this.mChangePasswordListener.failedToChangePassword(mException);
    		}
    	}
    }
    
    public interface ChangePasswordListener {
    	abstract void passwordChanged();
    	abstract void failedToChangePassword(Exception exception);
    }
}
