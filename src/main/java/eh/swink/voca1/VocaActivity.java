/*
 * Hosts the Unity player and forwards its playback calls to the VocaAudio service. onCreate stores
 * the activity in the static I, starts the service and binds to it; the connection callback then
 * fills cAudio and sets bBinded. The audio methods use cAudio directly, so callers must wait until
 * isAudioInit() returns true. onDestroy clears I, which VocaNotification reads as the signal to
 * tear down its session, and unbinds only if a binding was made.
 */
package eh.swink.voca1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.regex.Pattern;

public class VocaActivity extends UnityPlayerActivity {
    public static VocaActivity I;
    private static final String TAG = "Unity";

    public VocaAudio cAudio;
    public boolean bBinded;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        I = this;    // Set singleton instance

        // Start audio service
        Intent service = new Intent(this, VocaAudio.class);
        // Starting the service as well as binding it keeps it running after unbindService, until
        // stopSelf or the system ends it.
        startService(service);
        bindService(service, serviceCon, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        I = null;
        Log.e(TAG, "VocaActivity.onDestroy");
        if (bBinded) {
            // Unbind service
            unbindService(serviceCon);
            Log.e(TAG, "VocaActivity.onDestroy - unbinding service");
        }
    }

    ServiceConnection serviceCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cAudio = ((VocaAudio.VocaBinder) iBinder).instance();
            bBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "VocaActivity.serviceCon.onServiceDisconnected");

            cAudio = null;
            bBinded = false;
        }
    };

    public static VocaActivity getInstance() {
        return I;
    }
    public boolean isAudioInit() { return bBinded; }

    /*
     * Audio functions
     */
    public void playAudioOnce(String path) {
        cAudio.Play(new String[] { path }, true);
    }

    public void playAudio(String path) {
        // Pattern.quote is needed because * is a regex metacharacter; "a.mp3*b.mp3" becomes two
        // paths played in order as a list.
        String[] paths = path.split(Pattern.quote("*"));
        cAudio.Play(paths, false);
    }

    public void setupWords(String words, String defs) {
        // Words and definitions are split on ^ and paired by position, so word 2 is shown with
        // definition 2 while track 2 plays.
        String[] aWords = words.split(Pattern.quote("^"));
        String[] aDefs = defs.split(Pattern.quote("^"));

        cAudio.SetupWords(aWords, aDefs);
    }

    public void unpauseAudio() {
        cAudio.Play();
    }

    public void pauseAudio() {
        cAudio.Pause();
    }

    public void stopAudio() {
        cAudio.Stop(true);
    }

    public void prevAudio() {
        cAudio.PrevAudio();
    }

    public void nextAudio() {
        cAudio.NextAudio();
    }

    public void setVolume(float fVolume) { cAudio.SetVolume(fVolume); }

    public void setRepeat(boolean bRepeat) { cAudio.SetRepeat(bRepeat); }

    public boolean isPlaying() {
        return cAudio.IsPlaying();
    }

    public int currentIndex() { return cAudio.iCurIndex; }
}
