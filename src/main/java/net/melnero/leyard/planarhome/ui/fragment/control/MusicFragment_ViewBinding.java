/*
 * Connects MusicFragment's annotated fields and click handlers to its layout. The constructor
 * looks up each required view, assigns it to the fragment field and attaches a debouncing click
 * listener that calls the matching fragment method. unbind undoes this: it clears the fields and
 * listeners, then the parent's bindings.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chibde.visualizer.LineVisualizer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;

/**
 * Extends the ControlFragment binding so the parent's fields are bound in the same pass.
 */
public class MusicFragment_ViewBinding extends ControlFragment_ViewBinding {
    private MusicFragment target;

    /**
     * Views that carry click listeners are kept here so unbind can detach them.
     */
    private View shuffleImageView;

    private View previousImageView;

    private View nextImageView;

    private View repeatImageView;

    private View soundLayoutView;

    private View actionImageBackgroundView;

    public MusicFragment_ViewBinding(final MusicFragment target, View source) {
        // The parent binding runs first and binds the fields that ControlFragment declares.
        super(target, source);

        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field if the view is missing or
        // has the wrong type.
        target.mSongView = Utils.findRequiredViewAsType(source, R.id.song_view, "field 'mSongView'", RecyclerView.class);
        target.mPlayerLayout = Utils.findRequiredViewAsType(source, R.id.player_layout, "field 'mPlayerLayout'", RelativeLayout.class);
        target.mWaveLayout = Utils.findRequiredViewAsType(source, R.id.wave_layout, "field 'mWaveLayout'", FrameLayout.class);
        target.mWaveBackgroundImage = Utils.findRequiredViewAsType(source, R.id.wave_background_image, "field 'mWaveBackgroundImage'", ImageView.class);
        target.mSoundImage = Utils.findRequiredViewAsType(source, R.id.sound_image, "field 'mSoundImage'", ImageView.class);
        target.mSoundText = Utils.findRequiredViewAsType(source, R.id.sound_text, "field 'mSoundText'", TextView.class);
        target.mVisualizer = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'mVisualizer'", LineVisualizer.class);

        // Found and cast in two steps because the same view both fills a field and gets a click
        // listener.
        view = Utils.findRequiredView(source, R.id.shuffle_image, "field 'mShuffleImage' and method 'enableShuffle'");
        target.mShuffleImage = Utils.castView(view, R.id.shuffle_image, "field 'mShuffleImage'", ImageView.class);
        shuffleImageView = view;

        // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double
        // tap runs enableShuffle only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.enableShuffle();
            }
        });

        view = Utils.findRequiredView(source, R.id.previous_image, "field 'mPreviousImage' and method 'playPreviousMusic'");
        target.mPreviousImage = Utils.castView(view, R.id.previous_image, "field 'mPreviousImage'", ImageView.class);
        previousImageView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.playPreviousMusic();
            }
        });

        view = Utils.findRequiredView(source, R.id.next_image, "field 'mNextImage' and method 'playNextMusic'");
        target.mNextImage = Utils.castView(view, R.id.next_image, "field 'mNextImage'", ImageView.class);
        nextImageView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.playNextMusic();
            }
        });

        view = Utils.findRequiredView(source, R.id.repeat_image, "field 'mRepeatImage' and method 'enableRepeat'");
        target.mRepeatImage = Utils.castView(view, R.id.repeat_image, "field 'mRepeatImage'", ImageView.class);
        repeatImageView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.enableRepeat();
            }
        });

        target.mActionImage = Utils.findRequiredViewAsType(source, R.id.action_image, "field 'mActionImage'", ImageView.class);
        target.mMusicBar = Utils.findRequiredViewAsType(source, R.id.music_bar, "field 'mMusicBar'", CircularSeekBar.class);

        // The sound layout has no field, only a click handler that calls switchSound.
        view = Utils.findRequiredView(source, R.id.sound_layout, "method 'switchSound'");
        soundLayoutView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.switchSound();
            }
        });

        // The play area is the clickable background, while mActionImage only shows the play or
        // pause icon.
        view = Utils.findRequiredView(source, R.id.action_image_background, "method 'togglePlay'");
        actionImageBackgroundView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.togglePlay();
            }
        });
    }

    @Override
    public void unbind() {
        MusicFragment target = this.target;

        // A second unbind call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fragment fields is what makes the mMusicBar and mVisualizer null checks in
        // MusicFragment matter after unbinding.
        target.mSongView = null;
        target.mPlayerLayout = null;
        target.mWaveLayout = null;
        target.mWaveBackgroundImage = null;
        target.mSoundImage = null;
        target.mSoundText = null;
        target.mVisualizer = null;
        target.mShuffleImage = null;
        target.mPreviousImage = null;
        target.mNextImage = null;
        target.mRepeatImage = null;
        target.mActionImage = null;
        target.mMusicBar = null;

        // Listeners are detached so the views no longer call into the fragment.
        shuffleImageView.setOnClickListener(null);
        shuffleImageView = null;

        previousImageView.setOnClickListener(null);
        previousImageView = null;

        nextImageView.setOnClickListener(null);
        nextImageView = null;

        repeatImageView.setOnClickListener(null);
        repeatImageView = null;

        soundLayoutView.setOnClickListener(null);
        soundLayoutView = null;

        actionImageBackgroundView.setOnClickListener(null);
        actionImageBackgroundView = null;

        // The parent's bindings are cleared last.
        super.unbind();
    }
}
