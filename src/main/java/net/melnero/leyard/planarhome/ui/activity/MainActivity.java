/*
 * Hosts the home screen and sends commands to a location's gateway over MQTT, keeping a progress
 * dialog up until a matching reply arrives or 5 seconds pass. initializeMqttClient must run first,
 * because triggerActionRemotely does nothing while the client is null. Commands are published as
 * JSON on the action channel. Replies on the response channel are matched by installation id,
 * cancel the pending RemoteActionCallback, and become broadcasts or a toast. reportRemoteFailure
 * handles both a failed connection and a timeout, and mHandler, mProgressDialog and the channel
 * fields are shared by all these paths.
 */
package net.melnero.leyard.planarhome.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.orhanobut.logger.Logger;
import com.parse.ParseInstallation;

import java.util.Date;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.DataSynchronizationTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.home.HomeFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
    /**
     * Shared by the command, reply, timeout and error paths; each of them hides it when it
     * finishes.
     */
    private ProgressDialog mProgressDialog;

    private MqttAndroidClient mMqttAndroidClient;

    private MqttConnectOptions mMqttConnectOptions;

    /**
     * Rewritten on every initializeMqttClient call for a gateway location; the callbacks read
     * these fields, so they always use the most recently set channels.
     */
    private String mMqttActionChannel;
    private String mMqttResponseChannel;

    /**
     * The single pending timeout; a reply or a newer command removes it from mHandler.
     */
    private RemoteActionCallback mRemoteActionCallback;

    /**
     * Created in initViews on the main thread, so the timeout runnable also runs on the main
     * thread.
     */
    private Handler mHandler;

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        replaceFragment(HomeFragment.getInstance(), R.id.main_container_layout);
        // Data sync starts only when online; the home fragment is shown either way.
        if (Utilities.isOnline(MainActivity.this))
        {
            new DataSynchronizationTask(this).execute();
        }

        mProgressDialog = ProgressDialog.getInstance();

        mHandler = new Handler();

    }

    @Override
    public void onDestroy()
    {
        // The pending timeout and the MQTT service binding go with the activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mMqttAndroidClient != null)
        {
            // Releases the MQTT service binding so the client does not outlive the activity.
            mMqttAndroidClient.unregisterResources();
        }
        super.onDestroy();
    }

    public void initializeMqttClient(Location location)
    {
        // A shared location wraps the real one, so the gateway is read from the inner Location,
        // which may be null.
        if (location.has("share"))
        {
            location = location.getLocation();
        }
        // Without a gateway, nothing changes: an existing client and its channels stay as they
        // were.
        if (location != null && location.hasGateway())
        {
            // For example, a gateway channel "g" gives "g/" + ACTION_CHANNEL for commands and "g/"
            // + RESPONSE_CHANNEL for replies.
            String topic = location.getGatewayChannel();
            mMqttActionChannel = topic + "/" + Constants.ACTION_CHANNEL;
            mMqttResponseChannel = topic + "/" + Constants.RESPONSE_CHANNEL;

            // The client and its options are built once per activity, with the installation id as
            // the client id; later calls only switch channels.
            if (mMqttAndroidClient == null)
            {
                mMqttAndroidClient = new MqttAndroidClient(this, getString(R.string.mqtt_server_uri), ParseInstallation.getCurrentInstallation().getInstallationId());
                mMqttAndroidClient.setCallback(new MqttCallbackExtended()
                {

                    @Override
                    public void connectComplete(boolean reconnect, String serverURI)
                    {
                        Logger.d("Mqtt connected: " + serverURI);
                        try
                        {
                            // Subscribes again on every connect because the clean session drops
                            // subscriptions when the connection ends.
                            mMqttAndroidClient.subscribe(mMqttResponseChannel, 0, null, null);
                        }
                        catch (MqttException ex)
                        {
                            Logger.e(ex, "Exception subscribing topics");
                        }
                    }

                    @Override
                    public void connectionLost(Throwable cause)
                    {
                        Logger.d("Mqtt connection lost");
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception
                    {
                        // The payload is decoded with the platform's default charset before being
                        // parsed as JSON.
                        JSONObject payload = new JSONObject(new String(message.getPayload()));
                        if (topic.equals(mMqttResponseChannel))
                        {
                            long timestamp = payload.getLong("timestamp");
                            String installationId = payload.getString("installationId");
                            String mine = ParseInstallation.getCurrentInstallation().getInstallationId();
                            // Other installations share the response channel, so only replies
                            // carrying this device's installation id are acted on; the rest leave
                            // the dialog and the timeout alone.
                            if (mine.equals(installationId))
                            {
                                Logger.d("Response " + payload.toString());

                                // Removing the timeout here keeps a failure from being reported
                                // after a reply has already arrived.
                                mHandler.removeCallbacks(mRemoteActionCallback);
                                mProgressDialog.hide();
                                int commandType = payload.getInt("commandType");
                                if (commandType == Constants.COMMAND_TYPE_CHECK_STATE)
                                {
                                    // A state reply counts as success only when it has an rssi
                                    // field; the full raw JSON then goes out with the broadcast
                                    // under BUNDLE_DATA.
                                    if (payload.has("rssi"))
                                    {
                                        Intent broadcast = new Intent();
                                        broadcast.setAction(Constants.ACTION_CHECK_STATE_SUCCEED);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(Constants.BUNDLE_DATA, new String(message.getPayload()));
                                        broadcast.putExtras(bundle);
                                        sendBroadcast(broadcast);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(Constants.ACTION_CHECK_STATE_FAILED);
                                        sendBroadcast(intent);
                                    }
                                }
                                else if (commandType == Constants.COMMAND_TYPE_CHECK_STATUS)
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Constants.ACTION_CHECK_STATUS_SUCCEED);
                                    sendBroadcast(intent);
                                }
                                else
                                {
                                    // Any other command type gets only a generic success toast.
                                    Utilities.showToast(MainActivity.this, null, R.string.remote_action_success);
                                }
                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token)
                    {
                        Logger.d("Mqtt deliveried: " + token.toString());
                    }
                });
                mMqttConnectOptions = new MqttConnectOptions();
                // Automatic reconnect is off, so a dropped connection is reopened only when the
                // next command calls connect.
                mMqttConnectOptions.setAutomaticReconnect(false);
                mMqttConnectOptions.setCleanSession(true);
            }
        }
    }

    public void triggerActionRemotely(Context context, int type)
    {
        // With a null id and type and no values, JSONObject.put leaves those keys out and the
        // remaining fields go as zeros.
        triggerActionRemotely(context, type, null, null, null, 0, 0, 0, 0, null);
    }

    public void triggerActionRemotely(Context context, int commandType, String id, String type, int value, float[] commandValues)
    {
        triggerActionRemotely(context, commandType, id, type, null, 0, value, 0, 0, commandValues);
    }

    public void triggerActionRemotely(Context context, int commandType, String id, String type, Date date, int setupType, int value, int duration, int timeResolution, float[] commandValues)
    {
        Logger.d("Triger remote action " + id);
        if (mMqttAndroidClient != null)
        {
            // Status checks run without the dialog and, as sendMqttCommand and reportRemoteFailure
            // show, without a timeout or a failure message.
            if (commandType != Constants.COMMAND_TYPE_CHECK_STATUS)
            {
                mProgressDialog.show(context);
            }

            try
            {
                // A connected client sends at once; otherwise the command is sent from the connect
                // callback, which runs later.
                if (mMqttAndroidClient.isConnected())
                {
                    sendMqttCommand(context, commandType, id, type, date, setupType, value, duration, timeResolution, commandValues);
                }
                else
                {
                    mMqttAndroidClient.connect(mMqttConnectOptions, null, new IMqttActionListener()
                    {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken)
                        {

                            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                            // With buffering off, messages published while disconnected are not
                            // queued for delivery on reconnect.
                            disconnectedBufferOptions.setBufferEnabled(false);
                            mMqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                            sendMqttCommand(context, commandType, id, type, date, setupType, value, duration, timeResolution, commandValues);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable ex)
                        {
                            // Only failures reported by the library reach this callback; a connect
                            // that throws is handled by the catch below instead.
                            Logger.e(ex, "Failed to connect to broker");
                            // Reported as a timeout reports it.
                            reportRemoteFailure(commandType, ex);
                        }
                    });
                }
            }
            catch (MqttException ex)
            {
                // Unlike reportRemoteFailure, this path sends no state-failed broadcast, even for
                // a state check.
                Logger.e(ex, "Exception connecting");
                mProgressDialog.hide();
                Utilities.showToast(context, ex, R.string.err_remote_action);
            }

        }
    }

    private void sendMqttCommand(Context context, int commandType, String id, String type, Date date, int setupType, int value, int duration, int timeResolution, float[] commandValues)
    {
        // One time value is used both as the payload timestamp and inside the timeout runnable.
        long currentTime = System.currentTimeMillis();
        try
        {
            JSONObject payload = new JSONObject();
            payload.put("commandType", commandType);
            payload.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
            payload.put("timestamp", currentTime);
            // A status check carries only the command type, installation id and timestamp.
            if (commandType != Constants.COMMAND_TYPE_CHECK_STATUS)
            {
                payload.put("id", id);
                payload.put("type", type);
                payload.put("duration", duration);
                payload.put("timeResolution", timeResolution);
                payload.put("setupType", setupType);
                payload.put("value", value);
                // A null date leaves dateMillis out of the payload entirely rather than sending 0.
                if (date != null)
                {
                    payload.put("dateMillis", date.getTime());
                }
                if (commandValues != null)
                {
                    // The floats are copied one by one into a JSON array; a null array leaves the
                    // key out.
                    JSONArray values = new JSONArray();
                    for (int i = 0; i < commandValues.length; i++)
                    {
                        values.put(commandValues[i]);
                    }
                    payload.put("commandValues", values);
                }
            }
            // Subscribed before publishing, so the reply cannot come before the subscription.
            mMqttAndroidClient.subscribe(mMqttResponseChannel, 0);
            MqttMessage mqttMessage = new MqttMessage();
            // The JSON string is encoded with the platform's default charset.
            mqttMessage.setPayload(payload.toString().getBytes());
            mMqttAndroidClient.publish(mMqttActionChannel, mqttMessage);
            if (commandType != Constants.COMMAND_TYPE_CHECK_STATUS)
            {
                // Kept in a field so a matching reply can cancel it; an earlier command's timeout
                // is cancelled first, so only the latest one is pending.
                mHandler.removeCallbacks(mRemoteActionCallback);
                mRemoteActionCallback = new RemoteActionCallback(currentTime, commandType);
                // The runnable fires 5000 ms after the publish unless a matching reply removes it
                // first.
                mHandler.postDelayed(mRemoteActionCallback, 5000); // 5 secs timeout
            }

        }
        catch (Exception ex)
        {
            // Any failure while building, subscribing or publishing ends here before a timeout is
            // posted, so the dialog must be hidden now.
            Logger.e(ex, "Failed co check state remotely");
            mProgressDialog.hide();
            if (commandType == Constants.COMMAND_TYPE_CHECK_STATE)
            {
                Utilities.showToast(context, ex, R.string.err_remote_check_status);
            }
            else
            {
                Utilities.showToast(context, ex, R.string.err_remote_action);
            }
        }
    }


    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_main;
    }

    /**
     * Runs on mHandler when no matching reply arrived in time.
     */
    class RemoteActionCallback implements Runnable
    {
        private long mTimestamp;
        private int mCommandType;

        public RemoteActionCallback(long timestamp, int commandType)
        {
            this.mTimestamp = timestamp;
            this.mCommandType = commandType;
        }

        @Override
        public void run()
        {
            try
            {
                if (mMqttAndroidClient != null)
                {
                    // The client is closed on timeout; any exception from closing is swallowed so
                    // that the failure is still reported.
                    mMqttAndroidClient.close();
                }
            }
            catch (Exception ex)
            {

            }
            reportRemoteFailure(mCommandType, null);
        }
    }

    /**
     * Hides the dialog and reports a failed remote command: command 5 through a broadcast, the
     * others except 6 with a toast.
     */
    private void reportRemoteFailure(int commandType, Throwable ex)
    {
        // Both the connect failure callback and the timeout runnable call this.
        mProgressDialog.hide();
        if (commandType == Constants.COMMAND_TYPE_CHECK_STATE)
        {
            Intent intent = new Intent();
            intent.setAction(Constants.ACTION_CHECK_STATE_FAILED);
            sendBroadcast(intent);
        }
        else if (commandType != Constants.COMMAND_TYPE_CHECK_STATUS)
        {
            Utilities.showToast(MainActivity.this, ex, R.string.err_remote_action);
        }
    }
}
