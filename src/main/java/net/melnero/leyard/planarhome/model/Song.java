/*
 * Holds one library song's id, title, artist, file path and duration; all but the duration are
 * fixed when the Song is built.
 */
package net.melnero.leyard.planarhome.model;

/**
 * A song of the phone's media library; the duration is in milliseconds.
 */
public class Song {
    private final long mId;
    private final String mTitle;
    private final String mArtist;
    /**
     * Not final, unlike the other fields, so setDuration can change it after construction.
     */
    private long mDuration;
    private final String mPath;

    public Song(long id, String title, String artist, long duration, String path) {
        mId = id;
        mTitle = title;
        mArtist = artist;
        mDuration = duration;
        mPath = path;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }
}
