package eh.swink.voca1;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.MediaSessionService;

/**
 * The start. Robolectric is Android's host here and the Unity engine can't be had, so this does
 * both hosts' parts: Android's (launch) and the game's calls, on the files named by -Dpaths=,
 * with -Dwords= and -Ddefs=, in the game's formats ('*' and '^' separated). See README.
 */
@RunWith(RobolectricTestRunner.class)
public class VocaExample {
    /** How long each clip plays; Robolectric's player decodes nothing. */
    static final int CLIP_MS = 2000;

    /**
     * Android's part: a decoder for each path that names an existing file, VocaAudio's binder
     * registered for the activity's bind request, VocaActivity launched, then VocaAudio created
     * and started.
     */
    static ActivityController<VocaActivity> launch(String... paths) throws ReflectiveOperationException {
        for (String path : paths)
            if (new File(path).isFile())
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));

        Application application = RuntimeEnvironment.getApplication();
        MediaSessionService.install(application);
        var service = Robolectric.buildService(VocaAudio.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, VocaAudio.class), service.get().onBind(null));
        ActivityController<VocaActivity> activity = Robolectric.buildActivity(VocaActivity.class).setup();
        service.create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The foreground notification's text, sub text and button titles. */
    static List<String> notification(VocaActivity game) {
        Notification notification = shadowOf(game.cAudio).getLastForegroundNotification();
        List<String> shown = new ArrayList<>();
        shown.add(notification.extras.getString(Notification.EXTRA_TEXT));
        shown.add(notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        for (Notification.Action action : notification.actions)
            shown.add(action.title.toString());
        return shown;
    }

    @Test
    public void run() throws ReflectiveOperationException {
        String paths = System.getProperty("paths", "");
        launch(paths.split(Pattern.quote("*")));

        // The game's part, as its scripts call it.
        VocaActivity game = VocaActivity.getInstance();
        System.out.println("isAudioInit: " + game.isAudioInit());
        game.setupWords(System.getProperty("words", ""), System.getProperty("defs", ""));
        game.playAudio(paths);
        while (true) {
            System.out.println("index " + game.currentIndex() + ", playing " + game.isPlaying()
                    + ", notification " + notification(game));
            if (!game.isPlaying()) break;
            ShadowLooper.idleMainLooper(CLIP_MS, MILLISECONDS);
        }
    }
}
