/*
 * Uploads a new image for any ParseObject on a background thread, then tells a listener on the
 * main thread whether it worked. The object, the bitmap and the listener come from the
 * constructor, and execute supplies one string that is passed through to the upload. Any exception
 * is stored in mException, and onPostExecute uses it to pick the callback.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.parse.ParseObject;

import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.util.Utilities;

public class UpdateObjectImageTask extends AsyncTask<String, Void, ParseObject>
{
    private ParseObject mObject;
    private Bitmap mBitmap;
    private Context mContext;
    private UpdateObjectImageListener mUpdateObjectImageListener;
    private Exception mException;

    public UpdateObjectImageTask(Context context, ParseObject object, Bitmap bitmap, UpdateObjectImageListener updateObjectImageListener)
    {
        this.mContext = context;
        this.mBitmap = bitmap;
        this.mObject = object;
        this.mUpdateObjectImageListener = updateObjectImageListener;
    }

    @Override
    protected ParseObject doInBackground(String... params)
    {
        try
        {
            // With a null bitmap nothing is uploaded, no exception is raised, and
            // updateImageSuccessful still fires with the unchanged object.
            if (mBitmap != null)
            {
                // params[0] is read only on this path, so with a null bitmap the task may be
                // executed with no arguments.
                ParseManager.updateObjectImage(mObject, params[0], Utilities.compressBitmap(mBitmap));
            }

        }
        catch (Exception ex)
        {
            Logger.e(ex, "Failed to update image");
            mException = ex;
        }
        // The object from the constructor is returned even on failure; the listener decides by the
        // exception alone.
        return mObject;
    }

    @Override
    protected void onPostExecute(ParseObject parseObject)
    {
        if (mException == null)
        {
            if (mUpdateObjectImageListener != null)
            {
                mUpdateObjectImageListener.updateImageSuccessful(parseObject);
            }
        }
        else
        {
            if (mUpdateObjectImageListener != null)
            {
                mUpdateObjectImageListener.failedToUpdateImage(mException);
            }
        }
    }

    public interface UpdateObjectImageListener
    {
        void updateImageSuccessful(ParseObject object);

        void failedToUpdateImage(Exception ex);
    }
}
