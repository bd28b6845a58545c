/*
 * Plays songs from a client-supplied list through a single MediaPlayer, as a bound service, and
 * shows the current song in an ongoing notification. A client binds, gets the instance from
 * MusicBinder, then calls setList, setPosition and playSong in that order, because playSong reads
 * the song at mPosition. playSong loads and prepares the track, reads its sample rate, and returns
 * its duration. The player's callbacks come back to this service: onCompletion raises mCompleted
 * for clients to poll, and onPrepared starts playback and posts the notification. mPosition of -1
 * means no song is selected, and pause, resume and stop do nothing in that state.
 */
package net.melnero.leyard.planarhome.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Song;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;

public class MusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	private MediaPlayer mMediaPlayer;

	/**
	 * Static, so it is shared by every instance; it records the last requested state (set by
	 * playSong and resumeSong, cleared by pauseSong and stopSong), while isPlaying() asks the
	 * player itself.
	 */
	public static boolean IS_PLAYING = false;
	/**
	 * Set only by onCompletion while a song is selected, and cleared at the start of each
	 * playSong.
	 */
	private boolean mCompleted;
	/**
	 * Index into mSongList; onCreate replaces this initial 0 with -1, the "nothing selected"
	 * marker.
	 */
	private int mPosition = 0;
	private List<Song> mSongList;
	/**
	 * Sample rate of the first track of the file most recently loaded by playSong.
	 */
	private int mSampleRate;

	@Override
	public void onCreate() {
		super.onCreate();
		// Starting at -1 keeps pause, resume and stop from touching the player before any song has
		// been chosen.
		this.mPosition = -1;
		this.mMediaPlayer = new MediaPlayer();

		this.mCompleted = false;

		initMusicPlayer();
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
	}

	public MediaPlayer getPlayer() {
		return mMediaPlayer;
	}

	/**
	 * The partial wake lock keeps the CPU running during playback with the screen off, and all
	 * three player callbacks are routed to this service.
	 */
	public void initMusicPlayer() {
		mMediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public void setList(List<Song> list) {
		mSongList = list;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicBinder();
	}

	/**
	 * Stops and releases the player when the client unbinds; returning false means onRebind is not
	 * called on a later bind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mMediaPlayer.stop();
		mMediaPlayer.release();
		return false;
	}

	/**
	 * Hands in-process clients this service instance so they can call its methods directly.
	 */
	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public void pauseSong() {
		IS_PLAYING = false;
		if (mPosition != -1 && null != mMediaPlayer) {
			mMediaPlayer.pause();
		}
	}

	public void resumeSong() {
		IS_PLAYING = true;
		if (mPosition != -1 && null != mMediaPlayer) {
			mMediaPlayer.start();
		}
	}

	public void stopSong() {
		IS_PLAYING = false;
		if (mPosition != -1 && null != mMediaPlayer) {
			mMediaPlayer.stop();
			// Clearing the selection makes later pause and resume calls no-ops until setPosition
			// is called again.
			setPosition(-1);
		}
	}

	public long playSong() throws Exception {
		IS_PLAYING = true;
		this.mCompleted = false;
		// Returns the player to the idle state so that setDataSource is allowed even while a
		// previous song is loaded or playing.
		mMediaPlayer.reset();

		Song playSong = mSongList.get(mPosition);

		long currSong = playSong.getId();

		Uri trackUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currSong);
		
		mMediaPlayer.setDataSource(getApplicationContext(), trackUri);
		// Prepares synchronously, so the duration returned below is already known.
		mMediaPlayer.prepare();
		
		// Opens the song's file path separately, only to read its format. An open failure is
		// logged here rather than thrown.
		MediaExtractor mex = new MediaExtractor();
		try {
		    mex.setDataSource(playSong.getPath());// path of the sound file
		} catch (IOException e) {
		    Logger.e(e, "Failed to set data source");
		}

		MediaFormat mf = mex.getTrackFormat(0);
		mSampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		// Frees the extractor's native resources once the sample rate has been read.
		mex.release();
		
		return mMediaPlayer.getDuration();
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getMusicPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Position in milliseconds; the same as seek.
	 */
	public void setMusicPosition(int i) {
		mMediaPlayer.seekTo(i);
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public boolean isCompleted() {
		return this.mCompleted;
	}

	public void seek(int posn) {
		mMediaPlayer.seekTo(posn);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.mPosition != -1) {
			this.mCompleted = true;
		}
	}

	/**
	 * Resets the player to idle. Returning false reports the error as unhandled, which makes
	 * MediaPlayer call onCompletion as well.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		return false;
	}

	/**
	 * Starts playback, then builds the notification from the song at mPosition.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();

		Song song = this.mSongList.get(mPosition);

		// Tapping the notification brings up MainActivity as the launcher entry; NEW_TASK is
		// needed because the intent is started from outside an activity.
		Intent notIntent = new Intent(this, MainActivity.class);
		notIntent.setAction(Intent.ACTION_MAIN);
		notIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendInt = PendingIntent.getActivity(this, 0, notIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		// Android 8.0 and later require a notification channel; creating the channel again on each
		// song is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "net.melnero.leyard.planarhome.MUSIC";

			String CHANNEL_DESCRIPTION = "Music";
			createNotificationChannel(CHANNEL_ID, CHANNEL_DESCRIPTION);

			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		builder.setContentIntent(pendInt)
				.setSmallIcon(R.drawable.logo)
				.setTicker(song.getTitle()).setOngoing(true)
				.setContentTitle(song.getTitle())
				.setContentText(song.getArtist());
		Notification not = builder.build();

		// Both branches use id 1, so each new song replaces the previous notification. Only the
		// pre-8.0 branch makes the service run in the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1, not);
		} else {
			startForeground(1, not);
		}
	}

	private void createNotificationChannel(final String CHANNEL_ID,
			final String CHANNEL_DESCRIPTION) {
		// Low importance shows the notification without playing a sound.
		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
				CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_LOW);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(mChannel);
	}
}
