/*
 * Robolectric tests for the RototoKeys activity, checking its full-screen layout of four numbered
 * keys, the menu item that starts, pauses and resumes a looping backing track, and the touch
 * handling that plays each key's sample. Each test builds its own activity through an
 * ActivityController. The helper methods at the end refresh the menu before reading its title,
 * send a single-pointer touch to a key, and read the recorded sample playbacks from the activity's
 * private sound pool.
 */
package be.pelsalia.rototos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RototoKeysTest {

    @Test
    public void startShowsFourKeysFullScreen() {
        RototoKeys activity = Robolectric.buildActivity(RototoKeys.class).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        LinearLayout container = activity.findViewById(R.id.container);
        assertEquals(4, container.getChildCount());
        // Keys are expected to have ids 100 to 103 and labels "1" to "4" in container order.
        for (int i = 0; i < 4; i++) {
            Button key = (Button) container.getChildAt(i);
            assertEquals(100 + i, key.getId());
            assertEquals(String.valueOf(i + 1), key.getText().toString());
        }
    }

    @Test
    public void menuPlaysPausesAndResumesTheLoop() {
        // Giving every data source empty media info lets the shadow player prepare any source, and
        // the create listener captures each player the activity builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        ActivityController<RototoKeys> controller = Robolectric.buildActivity(RototoKeys.class).setup();
        RototoKeys activity = controller.get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu item with id 1 is expected to toggle between "Play music" and "Stop music".
        assertEquals("Play music", title(activity, menu));

        shadowOf(activity).clickMenuItem(1);
        MediaPlayer player = made.get(0);
        assertEquals(R.raw.poploop, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        assertEquals("Stop music", title(activity, menu));

        shadowOf(activity).clickMenuItem(1);
        assertFalse(player.isPlaying());
        assertEquals("Play music", title(activity, menu));

        // A third click must resume the same player, so exactly one player is ever created.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(1, made.size());
        assertTrue(player.isPlaying());

        // After destroy, the player is expected to be in the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void touchDownPlaysTheKeysSampleAtItsPitch() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ActivityController<RototoKeys> controller = Robolectric.buildActivity(RototoKeys.class).setup();
        RototoKeys activity = controller.get();
        View first = activity.findViewById(100);
        View second = activity.findViewById(101);
        touch(first, MotionEvent.ACTION_DOWN, 0);
        touch(second, MotionEvent.ACTION_DOWN, second.getWidth() / 4f);
        touch(second, MotionEvent.ACTION_MOVE, 1);
        touch(second, MotionEvent.ACTION_UP, 1);
        // The stream volume is set to 6, so each channel expects 0.5 × 6 / 15 = 0.16.
        float volume = 0.5f * 6 / 15;
        // The expected rates are 0.7 at x = 0, 0.9 at a quarter of the width and 1.5 at full
        // width, which all lie on one line. The MOVE and UP events on the second key must add no
        // playbacks.
        assertPlayed(activity, R.raw.rot1, volume, 0.7f);
        assertPlayed(activity, R.raw.rot2, volume, 0.9f);

        // assertPlayed reads the soundPool field again and still expects exactly one rot2
        // playback. This holds only if the stop/restart cycle leaves a fresh pool in that field.
        controller.pause().stop().restart().start().resume();
        touch(second, MotionEvent.ACTION_DOWN, second.getWidth());
        assertPlayed(activity, R.raw.rot2, volume, 1.5f);
    }

    private static String title(RototoKeys activity, Menu menu) {
        // The title is read only after onPrepareOptionsMenu has updated it.
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(1).getTitle().toString();
    }

    private static void touch(View key, int action, float x) {
        // The event has zero down and event times, y = 10 and no meta state, so only the action
        // and x vary.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static void assertPlayed(RototoKeys activity, int sample, float volume, float rate) {
        // The pool is private, so it is read by reflection. Volumes and rate are compared within
        // 1e-4 because they are floats.
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        List<Playback> plays = shadowOf(pool).getResourcePlaybacks(sample);
        assertEquals(1, plays.size());
        assertEquals(volume, plays.get(0).leftVolume, 1e-4);
        assertEquals(volume, plays.get(0).rightVolume, 1e-4);
        assertEquals(rate, plays.get(0).rate, 1e-4);
    }
}
