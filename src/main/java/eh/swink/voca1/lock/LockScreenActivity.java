/*
 * Shows a layout over the device lock screen, looking the layout up by name at runtime.
 */
package eh.swink.voca1.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class LockScreenActivity extends Activity {

	private TextView cWordText;
	private TextView cDefinitionText;
	private ImageButton cPlaybackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name via getIdentifier, which returns 0 when no such layout
		// exists.
		setContentView(getResources().getIdentifier("lock_screen_activity",
				"layout", getPackageName()));
		// Lets the window appear above the keyguard and dismiss it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

}
