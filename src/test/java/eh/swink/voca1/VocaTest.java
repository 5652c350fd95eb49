/*
 * Drives VocaActivity's game-facing calls against three empty temporary files, using
 * VocaExample.launch so that each file gets a decoded length of CLIP_MS and the service is bound
 * and started. Completion of a clip is triggered by advancing the main looper by CLIP_MS, so the
 * tests control time instead of waiting. The create listener keeps the most recently built
 * MediaPlayer in the player field, and the assertions read its shadow's state and data source
 * alongside the game's index and playing flag. Notification checks go through
 * VocaExample.notification and the NotificationManager's shadow.
 */
package eh.swink.voca1;

import static eh.swink.voca1.VocaExample.CLIP_MS;
import static eh.swink.voca1.VocaExample.notification;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VocaTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String a, b, c;
    private MediaPlayer player;
    private ActivityController<VocaActivity> activity;
    private VocaActivity game;

    @Before
    public void launch() throws IOException, ReflectiveOperationException {
        a = folder.newFile("a.mp3").getPath();
        b = folder.newFile("b.mp3").getPath();
        c = folder.newFile("c.mp3").getPath();
        // Set before launch because the service builds its player while launching;
        // transportDoesNothingWithoutAList reads that player without ever playing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // newFile creates the files, so launch registers media info for all three; paths that are
        // never created get none and fail to load.
        activity = VocaExample.launch(a, b, c);
        game = VocaActivity.getInstance();
    }

    private void assertPlaying(String path, int index) {
        assertTrue(game.isPlaying());
        assertEquals(index, game.currentIndex());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    private void assertStopped(int index) {
        assertFalse(game.isPlaying());
        assertEquals(index, game.currentIndex());
        // Any state other than STARTED passes, so paused, stopped and idle players all count as
        // stopped.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    private void play(String... paths) {
        // Joined with '*', the separator VocaExample also passes to playAudio.
        game.playAudio(String.join("*", paths));
    }

    /** Hands the notification's intent to VocaAudio, as Android does when it is pressed. */
    private void press(PendingIntent intent) {
        // The saved intent is the one the PendingIntent wraps; idling the main looper then runs
        // whatever the service posted in response.
        game.cAudio.onStartCommand(shadowOf(intent).getSavedIntent(), 0, 2);
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> posted() {
        return shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void launchBindsTheServiceAndShowsTheNotification() {
        assertSame(activity.get(), game);
        assertTrue(game.isAudioInit());
        // With no words set, text and sub text are empty; button order Previous, Play, Next gives
        // the indexes 0, 1 and 2 that notificationButtonsDriveThePlayer presses.
        assertEquals(Arrays.asList("", "", "Previous", "Play", "Next"), notification(game));
        assertEquals(1, posted().size());
    }

    @Test
    public void playlistStepsOnEachCompletionAndStopsPastTheLast() {
        play(a, b, c);
        assertPlaying(a, 0);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        assertPlaying(b, 1);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        assertPlaying(c, 2);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        // Completing the last clip without repeat resets the index to 0 and turns the button back
        // to Play.
        assertStopped(0);
        assertEquals("Play", notification(game).get(3));
    }

    @Test
    public void playlistWrapsWithRepeatAndSkipsWhatFailsToLoad() {
        game.setRepeat(true);
        // The middle path has no file and no media info, so after a completes playback jumps to c
        // at index 2, keeping list positions; repeat then wraps to a at 0.
        play(a, folder.getRoot() + "/missing.mp3", c);
        assertPlaying(a, 0);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        assertPlaying(c, 2);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        assertPlaying(a, 0);

        // When every path fails to load, playback stops at index 0 instead of cycling.
        play(folder.getRoot() + "/missing.mp3", folder.getRoot() + "/gone.mp3");
        assertStopped(0);
    }

    @Test
    public void oneClipStopsOnNextAndPrevious() {
        // A single clip played once has nowhere to step, so next and previous both stop it.
        game.playAudioOnce(b);
        assertPlaying(b, 0);
        game.nextAudio();
        assertStopped(0);

        game.playAudioOnce(b);
        game.prevAudio();
        assertStopped(0);
    }

    @Test
    public void pauseAndUnpauseResumeTheSameClip() {
        play(a, b, c);
        // Pausing 1000 ms into the 2000 ms clip; the full CLIP_MS that passes while paused does
        // not move the position, so 1000 ms more after unpausing completes a and starts b.
        ShadowLooper.idleMainLooper(CLIP_MS / 2, MILLISECONDS);
        game.pauseAudio();
        assertStopped(0);
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        game.unpauseAudio();
        assertPlaying(a, 0);
        assertEquals(CLIP_MS / 2, player.getCurrentPosition());
        ShadowLooper.idleMainLooper(CLIP_MS / 2, MILLISECONDS);
        assertPlaying(b, 1);
    }

    @Test
    public void stopResetsTheIndexAndPreviousWrapsToTheLast() {
        play(a, b, c);
        game.nextAudio();
        assertPlaying(b, 1);
        game.stopAudio();
        assertStopped(0);

        game.unpauseAudio();
        // Previous from index 0 wraps to the last entry, index 2, which is c.
        game.prevAudio();
        assertPlaying(c, 2);
    }

    @Test
    public void skippingWhilePausedStaysPausedOnTheNewIndex() {
        play(a, b, c);
        game.pauseAudio();
        game.nextAudio();
        assertStopped(1);
        // A whole clip's time passes while paused without a completion advancing the index.
        ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        assertStopped(1);
    }

    @Test
    public void transportDoesNothingWithoutAList() {
        // With no list given, none of these calls reach the player, which stays IDLE.
        game.unpauseAudio();
        game.nextAudio();
        game.prevAudio();
        game.pauseAudio();
        game.stopAudio();
        assertStopped(0);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertEquals("Play", notification(game).get(3));
    }

    @Test
    public void volumeSetsBothChannels() {
        game.setVolume(0.25f);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0.25f, shadowOf(player).getRightVolume(), 0f);
    }

    @Test
    public void notificationShowsTheWordOfTheCurrentIndex() {
        // Both strings split on '^'; index 2 has no entry, so text and sub text show empty.
        game.setupWords("w1^w2", "d1^d2");
        play(a, b, c);
        assertEquals(Arrays.asList("w1", "d1"), notification(game).subList(0, 2));
        game.nextAudio();
        assertEquals(Arrays.asList("w2", "d2"), notification(game).subList(0, 2));
        game.nextAudio();
        assertEquals(Arrays.asList("", ""), notification(game).subList(0, 2));
    }

    @Test
    public void notificationButtonsDriveThePlayer() {
        play(a, b, c);
        // Kept from before the first press; the later presses reuse its intents, so they keep
        // working after the notification is replaced.
        Notification shown = shadowOf(game.cAudio).getLastForegroundNotification();
        assertEquals("Pause", notification(game).get(3));
        press(shown.actions[1].actionIntent);
        assertStopped(0);
        assertEquals("Play", notification(game).get(3));

        press(shadowOf(game.cAudio).getLastForegroundNotification().actions[1].actionIntent);
        assertPlaying(a, 0);
        assertEquals("Pause", notification(game).get(3));

        press(shown.actions[2].actionIntent);
        assertPlaying(b, 1);
        press(shown.actions[0].actionIntent);
        assertPlaying(a, 0);

        // The delete intent leaves playback running and the notification still posted.
        press(shown.deleteIntent);
        assertPlaying(a, 0);
        assertEquals(1, posted().size());
    }

    @Test
    public void destroyedActivityEndsTheNotificationOnTheNextRefresh() {
        play(a, b, c);
        // Destroying the activity unbinds the service, yet the notification stays until the
        // service next refreshes it, here through NextAudio.
        activity.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, posted().size());
        game.cAudio.NextAudio();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void serviceShutsDownWhenTheTaskIsRemovedOrItIsDestroyed() {
        // A null intent is passed because onTaskRemoved is expected to stop the service by itself.
        game.cAudio.onTaskRemoved(null);
        assertTrue(shadowOf(game.cAudio).isStoppedBySelf());
        game.cAudio.onDestroy();
        assertTrue(posted().isEmpty());
    }
}
