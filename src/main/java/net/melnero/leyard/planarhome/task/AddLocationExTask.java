/*
 * Accepts a location share on a background thread, using the share key in params[0]. The outcome
 * is recorded in the returned location and in two flags: expired, already accepted, or newly
 * shared. onPostExecute turns that state into exactly one of four listener calls. The share's
 * location and, on a new share, the resulting location and the share itself are pinned locally
 * under their class simple names.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.util.Date;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;

public class AddLocationExTask extends AsyncTask<String, Void, Location> {
    private Context mContext;
    private AddLocationExListener mAddLocationExListener;
    private Exception mException;
    private boolean mIsExpired;
    private boolean mIsShared;

    public AddLocationExTask(Context context,
    		AddLocationExListener addLocationExListener) {
        this.mContext = context;
        this.mAddLocationExListener = addLocationExListener;
    }

    @Override
    protected Location doInBackground(String... params) {
        Location location = null;
    	try {
        	final Share share = ParseManager.getShare(params[0]);
        	
        	// A share whose expiry time is earlier than now is rejected without pinning anything.
        	if (share.getExpiredAt().before(new Date())) {
        		mIsExpired = true;
        	}
        	else {
        		// The pin name is the class simple name, "Location"; the share below is pinned
        		// under "Share".
        		share.getLocation().pin(Location.class.getSimpleName());
        		// An already accepted share only sets the flag, and the returned location stays
        		// null.
        		if (share.isShared()) {
        			mIsShared = true;
        		}
        		else {
        			location = ParseManager.shareLocation(share);
        			location.pin(Location.class.getSimpleName());
        			share.pin(Share.class.getSimpleName());	
        		}
        	}
        }
        catch (Exception exception) {
        	mException = exception;
        	Logger.e(exception, "Failed to share location");
        }

        return location;
    }

    @Override
    protected void onPostExecute(Location location) {
    	// The checks run in priority order: an exception wins over a result, a result wins over
    	// the expired flag, and the expired flag wins over the shared flag.
    	if (this.mAddLocationExListener != null) {
    		if (mException != null) {
    			this.mAddLocationExListener.failedToShareLocation(mException);
    		}
    		else if (location != null) {
    			this.mAddLocationExListener.addLocationSuccessful(location);
    		}
    		else if (mIsExpired) {
    			this.mAddLocationExListener.qrCodeExpired();
    		}
    		else if (mIsShared) {
    			this.mAddLocationExListener.locationAccepted();
    		}
    	}
    }
    
    public interface AddLocationExListener {
    	abstract void locationAccepted();
    	abstract void qrCodeExpired();
    	abstract void addLocationSuccessful(Location location);
    	abstract void failedToShareLocation(Exception exception);
    }
}
