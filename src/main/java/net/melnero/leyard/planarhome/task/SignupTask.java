/*
 * Signs a user up on a background thread, links the new user to the current installation, stamps a
 * login time, and hands the outcome to a listener on the main thread. doInBackground records any
 * exception in mException instead of throwing it. onPostExecute, which AsyncTask runs only after
 * doInBackground has returned, reads that field to choose between the success and the failure
 * callback.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Date;

import net.melnero.leyard.planarhome.data.ParseManager;

public class SignupTask extends AsyncTask<String, Void, ParseUser>
{
    private Exception mException;
    private Context mContext;
    private SignupListener mSignupListener;

    public SignupTask(Context context, SignupListener signupListener)
    {
        this.mSignupListener = signupListener;
        this.mContext = context;
    }

    @Override
    protected ParseUser doInBackground(String... params)
    {
        ParseUser currentUser = null;
        try
        {
            // The first two arguments go straight to the signup call, so callers must pass at
            // least two strings. If signup throws, currentUser stays null and none of the later
            // steps run.
            currentUser = ParseManager.signup(params[0], params[1]);
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", currentUser);
            installation.save();
            // Update the last login timestamp
            currentUser.fetch();
            currentUser.put("lastLogin", new Date());
            // saveEventually queues the save rather than waiting for it, so a slow network does
            // not hold up the reported result.
            currentUser.saveEventually();

        }
        catch (Exception ex)
        {
            Logger.e(ex, "Failed to signup");
            mException = ex;
        }
        // On a failure after signup this returns a non-null user, yet the listener still gets the
        // failure, because onPostExecute decides by mException and not by this value.
        return currentUser;
    }

    @Override
    protected void onPostExecute(ParseUser user)
    {
        if (mException == null)
        {
            // A null listener makes the task run silently, on success and on failure alike.
            if (mSignupListener != null)
            {
                mSignupListener.signupSuccessful(user);
            }
        }
        else
        {
            if (mSignupListener != null)
            {
                mSignupListener.failedToSignup(mException);
            }
        }
    }

    public interface SignupListener
    {
        void signupSuccessful(ParseUser user);

        void failedToSignup(Exception ex);
    }
}
