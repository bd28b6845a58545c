/*
 * Loads the image held in a ParseFile field of a ParseObject and shows it on a view. The
 * background step downloads the file to a local path through Utilities, decodes it, and crops and
 * resizes it if asked. The UI step puts the bitmap into the view. A missing file, a null path or
 * any exception gives null, and a null bitmap leaves the view unchanged.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.File;

import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.util.Utilities;

public class ShowObjectImageTask extends AsyncTask<String, Void, Bitmap> {

    private PreferencesHelper preferencesHelper;
    private Context mContext;
    private View mView;
    private ParseObject mObject;

    public ShowObjectImageTask(Context context, View view, ParseObject object) {
        mContext = context;
        mView = view;
        mObject = object;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String attribute = params[0];
        // params[0] names the field, and params[1] goes through Boolean.parseBoolean, so only
        // "true" in any letter case turns on cropping.
        boolean crop = Boolean.parseBoolean(params[1]);
        ParseFile file = mObject.getParseFile(attribute);
        if (file == null) {
            return null;
        }
        try {
            preferencesHelper = PreferencesHelper.getInstance(mContext);
            String filePath = Utilities.downloadImage(mContext, mObject, attribute, file, "", preferencesHelper);
            if (filePath != null) {
                Bitmap bitmap = Utilities.fileToBitmap(mContext, new File(filePath), false);
                if (crop) {
                    bitmap = Utilities.cropAndResizeBitmap(bitmap);
                }
                return bitmap;
            }
        } catch (Exception e) {
            Logger.e(e, "Failed to get bitmap");
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        if (bitmap != null && mView != null) {
            // An ImageView gets the bitmap as its image; any other view gets it as a background
            // drawable built with the context's resources.
            if (mView instanceof ImageView) {
                ((ImageView) mView).setImageBitmap(bitmap);
            } else {
                mView.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        }
    }
}
