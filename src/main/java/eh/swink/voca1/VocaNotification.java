/*
 * Owns a MediaSession for the VocaAudio service and posts a foreground media-style notification
 * with Previous, Play or Pause, and Next buttons. Each button is a PendingIntent aimed back at
 * VocaAudio; onStartCommand hands it to HandleIntent, which turns the action into a
 * transport-control call on the session's own controller, and the session callback then drives
 * VocaAudio. HandleIntent, refreshNotification and both builders first check isTerminated: once
 * the activity singleton or the session is gone, the session is released and all notifications are
 * cancelled instead of rebuilt. The constructor runs inside VocaAudio.onCreate, so the first
 * notification is posted as the service is created.
 */
package eh.swink.voca1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.util.Log;

public class VocaNotification {
    // Constants
    private final static String TAG = "Unity";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";

    // Android essentials
    private VocaAudio cOwner;
    private MediaSessionManager cManager;
    private MediaSession cSession;
    private MediaController cController;
    /**
     * Set only after a notification has been posted, so onDestroy cancels notifications only when
     * one was shown.
     */
    private NotificationManager cNotificationManager;

    public VocaNotification(VocaAudio cVocaAudio) {
        cOwner = cVocaAudio;

        initMediaSession();
    }

    public void onDestroy() {
        if (cSession != null)
            cSession.release();

        cSession = null;
        if (cNotificationManager != null)
            cNotificationManager.cancelAll();
    }

    /**
     * VocaActivity.I is cleared in the activity's onDestroy, so closing the activity makes the
     * next call here tear the session down.
     */
    public boolean isTerminated() { return cOwner == null || VocaActivity.I == null || cSession == null; }
    public boolean isInitialized() { return cSession != null;  }

    public void HandleIntent(Intent intent) {
        if (isTerminated())
            onDestroy();

        else if (isInitialized()) {
            if (intent == null || intent.getAction() == null)
                return;

            String action = intent.getAction();
            // Actions other than the four constants pass through without effect.
            switch (action) {
                case ACTION_PLAY:
                    cController.getTransportControls().play();
                    break;

                case ACTION_PAUSE:
                    cController.getTransportControls().pause();
                    break;

                case ACTION_NEXT:
                    cController.getTransportControls().skipToNext();
                    break;

                case ACTION_PREVIOUS:
                    cController.getTransportControls().skipToPrevious();
                    break;
            }
        }
    }

    public void refreshNotification() {
        if (isTerminated())
            onDestroy();

        else if (isInitialized()) {
            // The button offers the opposite of the current state: Pause while playing, Play
            // otherwise.
            if (cOwner.IsPlaying())
                buildNotification(createAction("pause", "Pause", ACTION_PAUSE));

            else
                buildNotification(createAction("play", "Play", ACTION_PLAY));
        }
    }

    private void initMediaSession() {
        // Media session
        cSession = new MediaSession(cOwner.getApplicationContext(), "simple player session");
        cController = new MediaController(cOwner.getApplicationContext(), cSession.getSessionToken());

        // Media session callbacks
        cSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                Log.e(TAG, "onPlay");
                // The notification is rebuilt before the player acts, and Play or Pause on the
                // owner refresh it again from the resulting state.
                buildNotification(createAction("pause", "Pause", ACTION_PAUSE));
                cOwner.Play();
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.e(TAG, "onPause");
                buildNotification(createAction("play", "Play", ACTION_PLAY));
                cOwner.Pause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.e(TAG, "onSkipToNext");
                cOwner.NextAudio();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.e(TAG, "onSkipToPrevious");
                cOwner.PrevAudio();
            }

            @Override
            public void onFastForward() {
                super.onFastForward();
                Log.e(TAG, "onFastForward");
            }

            @Override
            public void onRewind() {
                super.onRewind();
                Log.e(TAG, "onRewind");
            }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                    // Only the button is reset here; the player itself is not stopped.
                    buildNotification(createAction("play", "Play", ACTION_PLAY));
                }

                @Override
                public void onSeekTo(long position) {
                    super.onSeekTo(position);
                }

                @Override
                public void onSetRating(Rating rating) {
                    super.onSetRating(rating);
                }
            });

        // Initial state
        buildNotification(createAction("play", "Play", ACTION_PLAY));
    }

    private Notification.Action createAction(String iconName, String title, String action) {
        if (isTerminated())
            onDestroy();

        // Checks if the onDestroy was called
        else if (isInitialized()) {
            Intent actionIntent = new Intent(cOwner.getApplicationContext(), VocaAudio.class);
            actionIntent.setAction(action);

            // The PendingIntent starts VocaAudio, whose onStartCommand passes this intent and its
            // action on to HandleIntent.
            PendingIntent actionPendingIntent = PendingIntent.getService(cOwner.getApplicationContext(), 1, actionIntent, 0);
            // Icons are looked up by name at run time, so "prev", "play", "pause" and "next" must
            // exist as drawables in the app package.
            return new Notification.Action.Builder(VocaActivity.I.getResources().getIdentifier(iconName, "drawable", cOwner.getPackageName()), title, actionPendingIntent).build();
        }

        // Null is returned once the session is torn down; buildNotification then finds the same
        // state and posts nothing.
        return null;
    }

    private void buildNotification(Notification.Action playbackAction) {
        // Checks if the onDestroy was called
        if (isTerminated())
            onDestroy();

        else if (isInitialized()) {
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            // Text follows the track at iCurIndex: the word as content text and the definition as
            // sub-text, or empty strings when no word matches that index.
            String[] wordAndDef = cOwner.GetWordAndDefinition();

            // Intent when remove from view
            Intent intent = new Intent(cOwner.getApplicationContext(), VocaAudio.class);
            // The delete intent carries no action, so when it reaches HandleIntent it is dropped
            // after the termination check.
            PendingIntent pendingIntent = PendingIntent.getService(cOwner.getApplicationContext(), 1, intent, 0);

            Notification.Builder builder = new Notification.Builder(cOwner)
                    .setSmallIcon(VocaActivity.I.getResources().getIdentifier("app_icon", "drawable", VocaActivity.I.getPackageName()))
                    .setContentTitle("VOCA")
                    .setContentText(wordAndDef[0])
                    .setSubText(wordAndDef[1])
                    .setDeleteIntent(pendingIntent)
                    .setStyle(mediaStyle)
                    .setOngoing(true);

            builder.addAction(createAction("prev", "Previous", ACTION_PREVIOUS));
            builder.addAction(playbackAction);
            builder.addAction(createAction("next", "Next", ACTION_NEXT));
            // Indices 0, 1 and 2 follow the addAction order: Previous, the playback button, Next.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);

            NotificationManager notificationManager = (NotificationManager) cOwner.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                cNotificationManager = notificationManager;

                // Posting under the same id 1 each time replaces the previous notification and
                // keeps the service in the foreground.
                cOwner.startForeground(1, builder.build());
            }
        }
    }
}
