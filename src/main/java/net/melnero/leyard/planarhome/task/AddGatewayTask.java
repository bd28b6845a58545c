/*
 * Registers a gateway on a background thread. First it makes sure the governing location has a
 * gateway channel, then it saves the gateway. The location used is the one returned by
 * mLocation.getLocation(), or mLocation itself when that is null. Any exception from either save
 * is recorded and sent to the listener's failure method; otherwise the listener gets the gateway.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.model.parse.Gateway;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Constants;

public class AddGatewayTask extends AsyncTask<String, Void, Gateway> {
    private Context mContext;
    private Location mLocation;
    private AddGatewayListener mAddGatewayListener;
    private Exception mException;
    private Gateway mGateway;

    public AddGatewayTask(Context context, Location location, Gateway gateway,
    		AddGatewayListener addGatewayListener) {
        this.mContext = context;
        this.mLocation = location;
        this.mGateway = gateway;
        this.mAddGatewayListener = addGatewayListener;
    }

    @Override
    protected Gateway doInBackground(String... params) {
        try {
        	Location location = this.mLocation.getLocation();
        	if (location == null) {
        		location = this.mLocation;
        	}
        	
        	final String gatewayChannel = location.getGatewayChannel();
        	// A null or empty channel is replaced by the prefix constant followed by the
        	// location's object id. For example, object id "abc" gives GATEWAY_CHANNEL_PREFIX +
        	// "abc". The location is saved before the gateway.
        	if (gatewayChannel == null || gatewayChannel.isEmpty()) {
        		location.setGatewayChannel(Constants.GATEWAY_CHANNEL_PREFIX + location.getObjectId());
        		location.save();
        	}
        	
        	// Runs even when the channel already existed; if the location save above throws, this
        	// line is skipped.
        	mGateway.save();
        }
        catch (Exception exception) {
        	Logger.e(exception, "Failed to add gateway");
        	mException = exception;
        }

        return this.mGateway;
    }

    @Override
    protected void onPostExecute(Gateway gateway) {
    	// The listener is optional; the gateway is passed on success even though it is returned in
    	// both cases.
    	if (mException == null) {
    		if (this.mAddGatewayListener != null) {
    			this.mAddGatewayListener.addGatewaySuccessful(gateway);
    		}
    	}
    	else {
    		if (this.mAddGatewayListener != null) {
    			this.mAddGatewayListener.failedToAddGateway(mException);
    		}
    	}
    }
    
    public interface AddGatewayListener {
    	abstract void addGatewaySuccessful(Gateway gateway);
    	abstract void failedToAddGateway(Exception exception);
    }
}
