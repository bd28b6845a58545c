/*
 * Drives the music control screen: it loads a song list into a RecyclerView, binds and starts
 * MusicService, and maps the play, pause, previous, next, shuffle, repeat, mute and seek controls
 * onto that service. Two self-reposting Handler loops run while the fragment lives. One moves the
 * circular seek bar once a second and advances to the next song at the end of a track. The other
 * picks a random colour every 150 ms, tints the visualizer with it and sends it as a command for
 * the fragment's controllable. mIsPlaying, mPlayMode and the service position decide which song
 * plays next. onDestroy stops the loops, the song and the service, in that order.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chibde.visualizer.LineVisualizer;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.Song;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.service.MusicService;
import net.melnero.leyard.planarhome.task.LoadSongTask;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.adapter.SongAdapter;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

/**
 * Builds on ControlFragment, which supplies mLocation, mControllable and the top menu view used
 * below.
 */
public class MusicFragment extends ControlFragment {
    @BindView(R.id.song_view)
    RecyclerView mSongView;

    @BindView(R.id.player_layout)
    RelativeLayout mPlayerLayout;

    @BindView(R.id.wave_layout)
    FrameLayout mWaveLayout;

    @BindView(R.id.wave_background_image)
    ImageView mWaveBackgroundImage;

    @BindView(R.id.sound_image)
    ImageView mSoundImage;

    @BindView(R.id.sound_text)
    TextView mSoundText;

    @BindView(R.id.visualizer)
    LineVisualizer mVisualizer;

    @BindView(R.id.shuffle_image)
    ImageView mShuffleImage;

    @BindView(R.id.previous_image)
    ImageView mPreviousImage;

    @BindView(R.id.next_image)
    ImageView mNextImage;

    @BindView(R.id.repeat_image)
    ImageView mRepeatImage;

    @BindView(R.id.action_image)
    ImageView mActionImage;

    @BindView(R.id.music_bar)
    CircularSeekBar mMusicBar;

    private SongAdapter mSongAdapter;

    /**
     * The same list object is shown by the adapter and handed to the service on connect; initData
     * refills it in place.
     */
    private List<Song> mSongList;

    private MusicService mMusicService;

    private Intent mPlayIntent;

    private ServiceConnection mMusicConnection;

    /**
     * True only between onServiceConnected and onServiceDisconnected; both Handler loops do
     * nothing while it is false.
     */
    private boolean mMusicBound = false;

    /**
     * Stream volume saved by mute and restored by unmute.
     */
    private int mVolume;

    private boolean mIsMute;

    private boolean mIsPlaying;

    /**
     * 0 steps through the list with wrap-around, 1 replays the current index, 2 picks a random
     * index; the getPreviousPosition and getNextPosition methods branch on these values.
     */
    private int mPlayMode;

    private Random mRandom;

    private Handler mHandler;

    private C2MeCommander mC2MeCommander;

    /**
     * Puts both parcelables in the argument bundle under the keys "location" and "controllable".
     */
    public static MusicFragment getInstance(Location location, Controllable controllable) {
        MusicFragment fragment = new MusicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putParcelable("controllable", controllable);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_music;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<>();
        // A single back entry, tinted light gray and anchored top-left.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true,
                getResources().getColor(R.color.lightgray), Gravity.TOP | Gravity.LEFT));

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {

            @Override
            public void menuClicked(int index, Menu menu) {
                if (menu.getImageId() == R.drawable.back)
                    onBackPressed();
            }
        });

        mTopMenuView.setAdapter(mTopMenuAdapter);

        // One grid column per menu entry, so the row always has exactly as many columns as
        // entries.
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    @OnClick(R.id.sound_layout)
    void switchSound() {
        if (mIsMute)
            unmute();
        else
            mute();
    }

    private void mute() {
        mIsMute = true;
        mSoundImage.setImageResource(R.drawable.sound_off);
        mSoundText.setText(R.string.off);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Reads the current volume before zeroing it, so unmute can put it back; flag 0 shows no
        // system volume UI.
        mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    private void unmute() {
        mIsMute = false;
        mSoundImage.setImageResource(R.drawable.sound_on);
        mSoundText.setText(R.string.on);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Restores the volume that the last mute saved.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Player width is the screen width less 15 dp on each side; e.g. a width of 1000 px gives
        // a player height of 1050, a square wave area of 737 (295/400, integer division) and a top
        // margin of 312 (125/400) on the wave area.
        int width = Utilities.getWidth(getContext()) - Utilities.dpToPixels(15 * 2, getContext());
        mPlayerLayout.getLayoutParams().width = width;
        mPlayerLayout.getLayoutParams().height = (width * 42) / 40;

        mWaveLayout.getLayoutParams().width = (width * 295) / 400;
        mWaveLayout.getLayoutParams().height = (width * 295) / 400;

        ((ViewGroup.MarginLayoutParams) mWaveLayout.getLayoutParams()).setMargins(0, (width * 125) / 400, 0, 0);

        mSongList = new ArrayList<>();
        mSongAdapter = new SongAdapter(getContext(), mSongList, new SongAdapter.SongListener() {
            @Override
            public void songSelected(int position, Song song) {
                onSongSelected(position, song);
            }
        });
        mSongView.setAdapter(mSongAdapter);
        // Starts in mode 0, which matches the light-gray shuffle and repeat tints set below.
        mPlayMode = 0;
        mC2MeCommander = new C2MeCommander(getContext());

        mWaveBackgroundImage.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.black)));
        mVisualizer.setStrokeWidth(1);
        mVisualizer.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        // The visualizer and seek bar stay hidden until togglePlay starts playback.
        mVisualizer.setVisibility(View.GONE);
        mMusicBar.setVisibility(View.GONE);

        Utilities.setColorFilter(mShuffleImage.getDrawable(), getResources()
                .getColor(R.color.lightgray));
        Utilities.setColorFilter(mRepeatImage.getDrawable(), getResources()
                .getColor(R.color.lightgray));
        Utilities.setColorFilter(mNextImage.getDrawable(), getResources()
                .getColor(R.color.lightgray));
        Utilities.setColorFilter(mPreviousImage.getDrawable(), getResources()
                .getColor(R.color.lightgray));
        Utilities.setColorFilter(mActionImage.getDrawable(), getResources()
                .getColor(R.color.progress));

        mRandom = new Random();
        mHandler = new Handler();
        // Progress tick: once a second, while bound and playing, it converts the service position
        // from ms to whole seconds.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMusicBound && mMusicService != null && mIsPlaying) {
                    int position = mMusicService.getMusicPosition();
                    if (mMusicBar != null) {
                        // End of track is detected either by reaching the bar maximum or by the
                        // service reporting completion; e.g. a max of 185 and a position of 185400
                        // ms gives 185, so the next song starts.
                        if (position / 1000 != mMusicBar.getMax() && !mMusicService.isCompleted())
                            mMusicBar.setProgress(position / 1000);
                        else {
                            playNextMusic();
                        }
                    }
                }

                // Reposts itself, so it runs until onDestroy clears the Handler queue.
                mHandler.postDelayed(this, 1000);
            }
        });

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMusicBound && mMusicService != null && mIsPlaying) {
                    // nextInt(256) yields each channel in 0..255.
                    int r = mRandom.nextInt(255 + 1);
                    int g = mRandom.nextInt(255 + 1);
                    int b = mRandom.nextInt(255 + 1);

                    int colorTint = Color.rgb(r, g, b);
                    mVisualizer.setColor(colorTint);

                    // Channels are scaled to 0..1; for type "CLW" a fourth value of 1f is
                    // appended, otherwise three values are sent.
                    Utilities.sendCommand((MainActivity) getActivity(), mC2MeCommander, mLocation, mControllable, Utilities
                            .getCommandValues(mControllable.getChannel(), mControllable.getType().equals("CLW") ? new float[] {r / 255f, g / 255f, b / 255f, 1f} : new float[] {r / 255f, g / 255f, b / 255f}));
                }

                // The colour changes and is sent every 150 ms while playing.
                mHandler.postDelayed(this, 150);
            }
        });

        mMusicBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Bar progress is in seconds, so it is multiplied by 1000 to give the ms position
                // for the service.
                mMusicService.setMusicPosition((int) (seekBar.getProgress() * 1000));
            }

        });

        // Song loading is asynchronous, so the list may still be empty when the service connects;
        // both share the same list object.
        initData();
        bindService();
    }

    protected void initData() {
        // Runs LoadSongTask; the callback replaces the list contents and then refreshes the whole
        // adapter.
        new LoadSongTask(getContext(), new LoadSongTask.LoadSongListener() {
            @Override
            public void songLoadedSuccessful(List<Song> songs) {
                mSongList.clear();
                mSongList.addAll(songs);

                mSongAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    private void bindService() {
        mMusicConnection = new MusicServiceConnection();

        mPlayIntent = new Intent(getContext(), MusicService.class);
        // The service is both bound and started, so releaseService stops it explicitly as well as
        // unbinding.
        getContext().bindService(mPlayIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
        getContext().startService(mPlayIntent);
    }

    @OnClick(R.id.previous_image)
    void playPreviousMusic() {
        // Nothing to step to without songs or a connected service.
        if (mSongList.isEmpty() || mMusicService == null) return;
        int position = getPreviousPosition();

        Song song = mSongList.get(position);
        onSongSelected(position, song);
    }

    @OnClick(R.id.shuffle_image)
    void enableShuffle() {
        // Turning shuffle on clears the repeat tint because only one mode is active at a time;
        // tapping again returns to mode 0.
        if (mPlayMode != 2) {
            mPlayMode = 2;

            Utilities.setColorFilter(mShuffleImage.getDrawable(), getResources()
                    .getColor(R.color.progress));
            Utilities.setColorFilter(mRepeatImage.getDrawable(), getResources()
                    .getColor(R.color.lightgray));
        } else {
            mPlayMode = 0;

            Utilities.setColorFilter(mShuffleImage.getDrawable(), getResources()
                    .getColor(R.color.lightgray));
        }
    }

    @OnClick(R.id.repeat_image)
    void enableRepeat() {
        // Mirror of enableShuffle: repeat on clears the shuffle tint, a second tap returns to mode
        // 0.
        if (mPlayMode != 1) {
            mPlayMode = 1;

            Utilities.setColorFilter(mShuffleImage.getDrawable(), getResources()
                    .getColor(R.color.lightgray));
            Utilities.setColorFilter(mRepeatImage.getDrawable(), getResources()
                    .getColor(R.color.progress));
        } else {
            mPlayMode = 0;

            Utilities.setColorFilter(mRepeatImage.getDrawable(), getResources()
                    .getColor(R.color.lightgray));
        }
    }

    @OnClick(R.id.next_image)
    void playNextMusic() {
        // Same guard as playPreviousMusic; the progress tick also calls this at the end of each
        // track.
        if (mSongList.isEmpty() || mMusicService == null) return;
        int position = getNextPosition();

        Song song = mSongList.get(position);
        onSongSelected(position, song);
    }

    @OnClick(R.id.action_image_background)
    void togglePlay() {
        // Pausing hides the bar and visualizer, which also stops both Handler loops because they
        // check mIsPlaying.
        if (mIsPlaying) {
            mIsPlaying = false;

            mMusicBar.setVisibility(View.GONE);
            mVisualizer.setVisibility(View.GONE);

            if (mMusicService != null)
                mMusicService.pauseSong();

            mActionImage.setImageResource(R.drawable.play);

            Utilities.setColorFilter(mActionImage.getDrawable(), getResources()
                    .getColor(R.color.progress));
        } else {
            // The flag is set before onSongSelected runs, so that method does not call back into
            // togglePlay.
            mIsPlaying = true;

            if (mSongList.size() > 0 && mMusicService != null) {
                // A service position of -1 means no song has been chosen yet, so playback starts
                // at the first song instead of resuming.
                if (mMusicService.getPosition() == -1) {
                    onSongSelected(0, mSongList.get(0));
                } else
                    mMusicService.resumeSong();
            }

            // The bar and visualizer are shown even if the list is empty or the service is
            // missing, since the flag is already set.
            if (mMusicBar.getVisibility() == View.GONE)
                mMusicBar.setVisibility(View.VISIBLE);

            if (mVisualizer.getVisibility() == View.GONE)
                mVisualizer.setVisibility(View.VISIBLE);

            mActionImage.setImageResource(R.drawable.pause);

            Utilities.setColorFilter(mActionImage.getDrawable(), getResources()
                    .getColor(R.color.progress));
        }
    }

    /**
     * Shared entry point for list taps, previous and next, the progress tick and the first play;
     * it makes sure the playing state is on, plays the song at position and updates the bar and
     * list highlight.
     */
    public void onSongSelected(int position, Song song) {
        // Nothing plays until the service is connected, or once it has been released.
        if (mMusicService == null)
            return;
        if (!mIsPlaying)
            togglePlay();

        // The old index is read before setPosition so that both the old and the new row can be
        // redrawn.
        int oldPosition = mMusicService.getPosition();
        mMusicService.setPosition(position);

        try {
            // playSong's return value is stored as the duration in ms; if playing fails, the error
            // is logged and the song keeps its previous duration.
            song.setDuration(mMusicService.playSong());
        } catch (Exception e) {
            Logger.e(e, "Error occurred when playing song");
        }

        mMusicBar.setProgress(0);
        // Bar max is in seconds, e.g. 185000 ms becomes 185, which the progress tick compares
        // against.
        mMusicBar.setMax(song.getDuration() / 1000f);

        mSongAdapter.setSelectedPosition(position);

        // -1 means nothing was selected before, so there is no old row to refresh.
        if (oldPosition >= 0)
            mSongAdapter.notifyItemChanged(oldPosition);

        mSongAdapter.notifyItemChanged(position);
        mSongView.smoothScrollToPosition(position);
    }

    /**
     * Mode 2 picks a random index different from the current one when more than one song exists.
     * Mode 0 steps back and wraps from 0 to the last index, so with 5 songs 0 becomes 4, and -1
     * (nothing chosen) also becomes 4. Mode 1 keeps the current index, or takes 0 when nothing
     * was chosen.
     */
    private int getPreviousPosition() {
        int position = mMusicService.getPosition();

        if (mPlayMode == 2) {
            int newPosition;
            // With a single song there is no other position to pick
            do {
                newPosition = mRandom.nextInt(mSongList.size());
            } while (newPosition == position && mSongList.size() > 1);

            position = newPosition;
        } else {
            if (mPlayMode == 0) {
                position--;
                if (position < 0)
                    position = mSongList.size() - 1;
            } else if (position == -1) {
                position = 0;
            }
        }

        return position;
    }

    /**
     * Mode 0 wraps from the last index to 0, so with 5 songs 4 becomes 0, and -1 (nothing chosen)
     * also becomes 0. Mode 1 keeps the index, or takes 0 when nothing was chosen, and mode 2
     * behaves as in getPreviousPosition.
     */
    private int getNextPosition() {
        int position = mMusicService.getPosition();

        if (mPlayMode == 2) {
            int newPosition;
            // With a single song there is no other position to pick
            do {
                newPosition = mRandom.nextInt(mSongList.size());
            } while (newPosition == position && mSongList.size() > 1);

            position = newPosition;
        } else {
            if (mPlayMode == 0) {
                position++;
                if (position == mSongList.size())
                    position = 0;
            } else if (position == -1) {
                position = 0;
            }
        }

        return position;
    }

    @Override
    public void onDestroy() {
        // The progress tick and the colour loop stop with the screen.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // Callbacks are removed first so neither loop touches the service after it is stopped and
        // released.
        stopMusic();
        releaseService();
        super.onDestroy();
    }

    /**
     * The service part runs only while mMusicService is non-null, so a second call skips it; the
     * visualizer is released either way.
     */
    public void releaseService() {
        if (mMusicService != null) {
            Context context = getContext();
            context.stopService(mPlayIntent);
            context.unbindService(mMusicConnection);
            // Clearing the reference makes the null guards in other methods skip the service from
            // now on.
            mMusicService = null;
        }

        if (mVisualizer != null)
            mVisualizer.release();
    }

    public void stopMusic() {
        if (mMusicService != null)
            mMusicService.stopSong();
    }

    /**
     * Receives the service once binding succeeds and passes it the song list.
     */
    public class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            mMusicService = binder.getService();
            mMusicService.setList(mSongList);

            try {
                // Attaches the visualizer to the player's audio session; a failure is logged and
                // the binding still completes.
                mVisualizer.setPlayer(mMusicService.getPlayer().getAudioSessionId());
            } catch (Exception e) {
                Logger.e(e, "Failed to set player");
            }

            // Set last, so the Handler loops only see the service once the list and visualizer are
            // attached.
            mMusicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mMusicService keeps its last reference.
            mMusicBound = false;
        }
    }
}
