/*
 * Launches LockScreenActivity through its full setup and checks that it places one view under the
 * content root and sets the window flags to show over the lock screen and dismiss the keyguard.
 */
package eh.swink.voca1.lock;

import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    @Test
    public void opensItsLayoutOverTheLockScreen() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) lock.findViewById(android.R.id.content)).getChildCount());
        int flags = lock.getWindow().getAttributes().flags;
        // Masking keeps only the two bits, so other window flags don't matter and both must be
        // set.
        assertEquals(FLAG_SHOW_WHEN_LOCKED | FLAG_DISMISS_KEYGUARD, flags & (FLAG_SHOW_WHEN_LOCKED | FLAG_DISMISS_KEYGUARD));
    }
}
