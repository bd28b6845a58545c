/*
 * Loads the song list through Utilities.getSongs off the main thread and hands it to the listener
 * in onPostExecute; the task has no failure path of its own.
 */
package net.melnero.leyard.planarhome.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.melnero.leyard.planarhome.model.Song;
import net.melnero.leyard.planarhome.util.Utilities;

public class LoadSongTask extends AsyncTask<String, Void, List<Song>> {

    private LoadSongListener mLoadSongListener;
    private Context mContext;

    public LoadSongTask(Context context, LoadSongListener loadSongListener) {
        mContext = context;
        mLoadSongListener = loadSongListener;
    }

    @Override
    protected List<Song> doInBackground(String... params) {
        return Utilities.getSongs(mContext);
    }

    @Override
    protected void onPostExecute(final List<Song> songs) {
        // With no listener the loaded list is discarded; whatever getSongs returns, null included,
        // is forwarded as is.
        if (mLoadSongListener != null) {
            mLoadSongListener.songLoadedSuccessful(songs);
        }
    }

    public interface LoadSongListener {
        void songLoadedSuccessful(List<Song> songs);
    }
}
