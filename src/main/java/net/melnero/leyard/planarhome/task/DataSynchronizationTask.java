/*
 * Calls the shared DataSynchronizer's synchronize method on an AsyncTask background thread. The
 * instance is fetched from the Context in the constructor, and the task always returns true.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import net.melnero.leyard.planarhome.data.DataSynchronizer;

public class DataSynchronizationTask extends AsyncTask<String, Void, Boolean> {

    private DataSynchronizer mDataSynchronizer;

    public DataSynchronizationTask(Context context) {
        mDataSynchronizer = DataSynchronizer.getInstance(context);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        mDataSynchronizer.synchronize();
        return true;
    }

}
