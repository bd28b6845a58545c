/*
 * Serves a MediaStore library of two songs or none through its own provider, binds the real
 * MusicService, and opens the music screen from an RGBW light's control screen. The tests check
 * that a chosen song plays and sends colour commands to the light, and that leaving the screen
 * stops its handler. They also check how previous and next behave when no song was chosen or none
 * exist.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.regex.Pattern;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.service.MusicService;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J35: music from the phone's library, an RGB(W) light following it. */
public class MusicTest extends DeviceAppTest {

    /** The phone's media library (MediaStore audio), as the host holds it. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; openMusic sets it before
         * registering the provider, and it stays set for later tests.
         */
        static boolean empty;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order, and always returns these six columns.
            MatrixCursor songs = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC,
                    MediaStore.Audio.Media.DATA});
            if (!empty) {
                // Ids 7 and 8 are the ones the test's media info entries are keyed on.
                songs.addRow(new Object[] {7L, "Blue Sky", "Band", 180000L, 1, "/sdcard/Music/blue.mp3"});
                songs.addRow(new Object[] {8L, "Red Sun", "Band", 200000L, 1, "/sdcard/Music/red.mp3"});
            }
            return songs;
        }

        /**
         * Only query is served; the write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MusicService service;

    private View openMusic(boolean empty) throws Exception {
        MediaLibrary.empty = empty;
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to
        // MediaLibrary.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        openDeviceScreen(CLW);
        service = Robolectric.setupService(MusicService.class);
        // Binding yields this service instance, so the test can read its player and position.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, MusicService.class), service.onBind(null));
        // Granted before the control screen opens the music screen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(tile(0, 0).findViewById(R.id.type_image));
        View rgbw = ((ControlFragment) top()).getView();
        // The second entry of the top menu opens the music screen.
        click(row(rgbw.findViewById(R.id.top_menu_view), 1));
        View screen = ((MusicFragment) top()).getView();
        layout(screen);
        return screen;
    }

    @Test
    public void aChosenSongPlaysAndTheLightFollows() throws Exception {
        View screen = openMusic(false);
        for (long id : new long[] {7, 8}) {
            // ShadowMediaPlayer only plays data sources it has media info for, so each song's
            // content URI gets a length of 180000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        RecyclerView songs = screen.findViewById(R.id.song_view);
        idleUntil(() -> songs.getAdapter().getItemCount() == 2);
        // Row 1 is the second song the library returned, Red Sun.
        assertEquals("Red Sun", ((TextView) row(songs, 1).findViewById(R.id.title_text)).getText().toString());
        click(row(songs, 1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.getPlayer()).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.visualizer).getVisibility());
        int sent = ShadowLog.getLogsForTag("C2MeTx").size();
        // Advancing the clock by 450 ms must log at least three more commands to the light.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertTrue(ShadowLog.getLogsForTag("C2MeTx").size() >= sent + 3);
        // An RGBW light gets the colour on its four channels, white full.
        assertTrue(lastCommand(), Pattern.matches("sendM2CommandToDevice \\[B1B2C3D4, \\w{6}, 0\\.1, \\[[\\d.E-]+, [\\d.E-]+, [\\d.E-]+, 1\\.0\\], 15\\]", lastCommand()));

        // Leaving the screen stops the progress tick and the colour loop.
        MusicFragment music = (MusicFragment) top();
        // Leaves the music screen as Back would; afterwards its handler must hold no message or
        // callback.
        music.onBackPressed();
        idle();
        Handler handler = ReflectionHelpers.getField(music, "mHandler");
        assertFalse(handler.hasMessagesOrCallbacks());
    }

    /** Previous before any song was chosen wraps to the last song. */
    @Test
    public void previousBeforeAnySongPlaysTheLastOne() throws Exception {
        View screen = openMusic(false);
        RecyclerView songs = screen.findViewById(R.id.song_view);
        idleUntil(() -> songs.getAdapter().getItemCount() == 2);
        click(screen.findViewById(R.id.previous_image));
        // With no song chosen, previous wraps to the last index, which is 1 with two songs.
        assertEquals(1, service.getPosition());
    }

    /** With an empty library, next and previous find no song and leave the player alone. */
    @Test
    public void withNoSongsNextAndPreviousDoNothing() throws Exception {
        View screen = openMusic(true);
        click(screen.findViewById(R.id.next_image));
        click(screen.findViewById(R.id.previous_image));
        click(screen.findViewById(R.id.shuffle_image));
        click(screen.findViewById(R.id.next_image));
        // -1 means no song position; none of the four taps changed it, shuffle included.
        assertEquals(-1, service.getPosition());
    }
}
