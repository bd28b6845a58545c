/*
 * Calls ParseManager.logout off the main thread and then always reports logoutSuccessful; nothing
 * is caught, so there is no failure callback.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import net.melnero.leyard.planarhome.data.ParseManager;

public class LogoutTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private LogoutListener logoutListener;

    public LogoutTask(Context context, LogoutListener logoutListener) {
        this.context = context;
        this.logoutListener = logoutListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        ParseManager.logout();
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // The Boolean result is ignored; the callback fires whenever doInBackground returns
        // normally.
        if (logoutListener != null) {
            logoutListener.logoutSuccessful();
        }
    }

    public interface LogoutListener {
        void logoutSuccessful();
    }
}
