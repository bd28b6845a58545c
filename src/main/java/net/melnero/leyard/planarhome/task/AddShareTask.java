/*
 * Creates a share for a location on a background thread. It parses four string parameters in
 * order: expiry time, participant uid, master account uid and permission value, and passes them to
 * ParseManager.newShare. Unlike the other tasks, it reports success by whether a share was
 * returned, not by whether an exception occurred.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;

public class AddShareTask extends AsyncTask<String, Void, Share> {
    private Context mContext;
    private AddShareListener mAddShareListener;
    private Exception mException;
    private Location mLocation;

    public AddShareTask(Context context, Location location,
    		AddShareListener addShareListener) {
        this.mContext = context;
        this.mLocation = location;
        this.mAddShareListener = addShareListener;
    }

    @Override
    protected Share doInBackground(String... params) {
    	Share share = null;

    	try {
    		// Parsing happens inside the try block, so a non-numeric value such as "abc" raises
    		// NumberFormatException, which is reported through failedToAddShare.
    		final long expiredAt = Long.parseLong(params[0]);
    		final long participantUid = Long.parseLong(params[1]);
    		final long masterAccountUid = Long.parseLong(params[2]);
    			final int permissionValue = Integer.parseInt(params[3]);
    			
    			share = ParseManager.newShare(this.mLocation, expiredAt,
    				participantUid, masterAccountUid, permissionValue);
        }
        catch (Exception exception) {
        	mException = exception;
        	Logger.e(exception, "Failed to add share");
        }

        return share;
    }

    @Override
    protected void onPostExecute(Share share) {
    	if (this.mAddShareListener != null) {
    		// A null share always reaches failedToAddShare with whatever exception was recorded.
    		if (share != null) {
    			this.mAddShareListener.addShareSuccessful(share);
    		}
    		else {
    			this.mAddShareListener.failedToAddShare(mException);
    		}
    	}
    }
    
    public interface AddShareListener {
    	abstract void addShareSuccessful(Share share);
    	abstract void failedToAddShare(Exception exception);
    }
}
