/*
 * Logs a user in on a background thread through ParseManager, links the current Parse installation
 * to that user and stamps lastLogin. It then reports to the listener on the UI thread. Success or
 * failure depends on whether mException was set, not on the returned user.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Date;

import net.melnero.leyard.planarhome.data.ParseManager;

public class LoginTask extends AsyncTask<String, Void, ParseUser> {

    private Context mContext;
    private LoginListener mLoginListener;
    private Exception mException;

    public LoginTask(Context context, LoginListener loginListener) {
        mContext = context;
        mLoginListener = loginListener;
    }

    @Override
    protected ParseUser doInBackground(String... params) {
        ParseUser parseUser = null;
        try {
            // Uses the first two execute arguments in that order; with fewer than two,
            // ArrayIndexOutOfBoundsException is thrown and the catch turns it into a failure.
            parseUser = ParseManager.login(params[0], params[1]);
            // The installation is linked to the user and saved synchronously. If this save throws,
            // the login is undone below, so the session matches the failedToLogin the listener gets.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", parseUser);
            installation.save();
            // The lastLogin stamp is queued with saveEventually, so a later failure of that save
            // does not change the outcome reported here.
            parseUser.put("lastLogin", new Date());
            parseUser.saveEventually();
        } catch (Exception e) {
            Logger.e(e, "Failed to login");
            mException = e;
            if (parseUser != null) {
                ParseUser.logOut();
            }
        }
        return parseUser;
    }

    /**
     * On failure the user object may still be non-null, but only the exception is passed on.
     */
    @Override
    protected void onPostExecute(final ParseUser parseUser) {
        if (mException == null) {
            if (mLoginListener != null) {
                mLoginListener.loginSuccessful(parseUser);
            }
        } else {
            if (mLoginListener != null) {
                mLoginListener.failedToLogin(mException);
            }
        }
    }

    public interface LoginListener {
        void loginSuccessful(ParseUser parseUser);

        void failedToLogin(Exception e);
    }
}
