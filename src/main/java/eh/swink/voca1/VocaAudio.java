/*
 * Runs a bound and started service that plays a list of file paths in order through one
 * MediaPlayer and keeps a media notification in step. Play(paths, single) calls Stop, which resets
 * iCurIndex to 0, stores the list and starts at index 0; each finished track moves on through
 * NextAudio, which wraps or stops at the end depending on bRepeat. The flags bIsPlaying, bIsPaused
 * and bStopped are shared by the control methods and read by VocaNotification when it rebuilds.
 * Play(), Pause, Stop, PrevAudio and NextAudio do nothing until a non-empty path list is set.
 */
package eh.swink.voca1;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class VocaAudio extends Service implements MediaPlayer.OnCompletionListener {
	// Constants
    private final static String TAG = "Unity";

    // Extras
    private VocaNotification cNotification;

	// Player
	private MediaPlayer cAudioSource;
    private boolean bStopped = false;
    private boolean bIsPlaying = false;
    private boolean bIsPaused = false;
    public int iCurIndex = 0;
    private boolean bRepeat = false;
    private boolean bSingleAudio;
    /**
     * Counts consecutive failed loads along the current chain of skip attempts and is compared
     * with the list length so playback stops once every path has failed.
     */
    private int iFailed = 0;

	// Android essentials
	private Looper cMyLooper;
	private VocaBinder cBinder = new VocaBinder();

	// Data
	private String[] aszPaths;
	private String aszDefinitions[];
	private String aszWords[];

    @Override
    public void onCreate() {
        super.onCreate();

        cMyLooper = Looper.myLooper();
        cAudioSource = new MediaPlayer();
        cAudioSource.setOnCompletionListener(this);
        cNotification = new VocaNotification(this);
        Log.e(TAG, "VocaAudio.onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "VocaAudio.onBind");

        return cBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.e(TAG, "VocaAudio.onTaskRemoved");
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "VocaAudio.onUnbind");

        return super.onUnbind(intent);
    }

    @Override
	public void onDestroy() {
        cNotification.onDestroy();
        cAudioSource.release();

        Log.e(TAG, "VocaAudio.onDestroy");
	}

    void DestroyAction() {
        cNotification.onDestroy();
    }

	/*
	 * Methods
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// bStopped marks an end that came from Stop rather than from a track finishing, so the
		// flag is cleared here instead of advancing to the next track.
		if (bStopped) bStopped = false;
		else NextAudio();
	}

	public void SetupWords(String[] szWords, String[] szDefinitions) {
		aszWords = szWords;
		aszDefinitions = szDefinitions;
	}

	public String[] GetWordAndDefinition() {
		// With no words set up, or an index past the word list, two empty strings are returned for
		// the notification text.
		if (aszWords != null && iCurIndex >= 0 && iCurIndex < aszWords.length)
			return new String[] { aszWords[iCurIndex], aszDefinitions[iCurIndex] };

		return new String[] { "", "" };
	}

    public void Play(String[] aszPaths, boolean bSingleAudio) {
        this.bSingleAudio = bSingleAudio;
        Stop(false);
        this.aszPaths = aszPaths;
        Play();
    }

	public void Play() {
		if (IsInitialized()) {
			// Play from single sources or current list
			try {
				bIsPlaying = true;
				bStopped = false;

				// Resuming needs both the paused flag and a loaded track; after Stop the player
				// has been reset, so the else branch loads aszPaths[iCurIndex] again.
				if (bIsPaused && cAudioSource.getDuration() > 0) {
					// resume audio
					cAudioSource.start();
					bIsPaused = false;
				}
				else if (cAudioSource.isPlaying()) return;

				else {
					// start new audio
					bIsPaused = false;

					cAudioSource.reset();
					cAudioSource.setDataSource(aszPaths[iCurIndex]);
					cAudioSource.prepare();
					cAudioSource.start();
				}

				cNotification.refreshNotification();
			}
		  	catch(Exception e) {
				Log.w(TAG, "Android VocaAudio.Play - Error'd path: " + aszPaths[iCurIndex] + "\nMessage: " + e.getMessage() + "\nStack Trace: " + e.getStackTrace().toString());

				// A path that fails is skipped. In single mode NextAudio stops instead, and so does the
				// list once each of its paths has failed in a row.
				if (++iFailed < aszPaths.length) NextAudio();	// try next audio
				else Stop(true);
				// Example with three paths that all fail: the count climbs 1, 2, 3 through nested
				// NextAudio calls, the third reaches Stop, and each level decrements on the way
				// out, back to 0.
				iFailed--;
				return;
			}
		}
	}

	public void Pause() {
		if (IsInitialized()) {
			cAudioSource.pause();
			bIsPlaying = false;
			bIsPaused = true;

			cNotification.refreshNotification();
		}
	}

    public void Stop(boolean bUpdateNotification) {
		if (IsInitialized()) {
			bStopped = true;

			cAudioSource.stop();
			cAudioSource.reset();

			bIsPlaying = false;
			bIsPaused = false;

            if (bUpdateNotification)
                cNotification.refreshNotification();

			iCurIndex = 0;
		}
	}

	public void PrevAudio() {
		if (IsInitialized()) {
		    if (bSingleAudio) {
		        Stop(true);
		        cNotification.refreshNotification();
            }

		    else {
                // Index and paused state are saved because Stop clears both; at index 0 of three
                // paths the new index is -1 and wraps to 2.
                int iSavedIndex = iCurIndex;
                boolean bPaused = bIsPaused;
                Stop(false);
                iCurIndex = iSavedIndex - 1;

                if (iCurIndex < 0)
                    iCurIndex = aszPaths.length - 1;

                if (!bPaused) Play();
                else Pause();
            }
		}
	}

	public void NextAudio() {
		if (IsInitialized()) {
            if (bSingleAudio) {
                Stop(true);
                cNotification.refreshNotification();
            }

            else {
                int iSavedIndex = iCurIndex;
                boolean bPaused = bIsPaused;
                Stop(false);
                // At the last index of three paths, 2 + 1 = 3 wraps to 0; without repeat the list
                // stops there instead of playing from the start.
                iCurIndex = iSavedIndex + 1;

                if (iCurIndex >= aszPaths.length) {
                    iCurIndex = 0;

                    if (!bRepeat) {
                        Stop(true);
                        return;
                    }
                }

                if (!bPaused) Play();
                else Pause();
            }
		}
	}

	public void SetVolume(float fVolume) {
        cAudioSource.setVolume(fVolume, fVolume);
    }

	public boolean IsPlaying() {
		return bIsPlaying;
	}

	public void SetRepeat(boolean bRepeat) { this.bRepeat = bRepeat; }

    @Override
    public int onStartCommand(Intent intent, int flag, int startID) {
        Log.e(TAG, "onStartCommand flag: " + flag + ", id: " + startID);

        cNotification.HandleIntent(intent);
        // Every start intent, including notification button presses and the activity's plain
        // start, passes through HandleIntent, where an intent without an action is ignored.
        return START_NOT_STICKY;    // Service is not restarted
    }

	/*
	 * Internal stuff
	 */
	public class VocaBinder extends Binder {
		public VocaAudio instance() { return VocaAudio.this; }
	}

	public boolean IsInitialized() {
		if (aszPaths == null || aszPaths.length <= 0) return false;
		return true;
	}
}
