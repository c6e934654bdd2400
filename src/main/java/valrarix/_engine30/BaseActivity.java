package valrarix._engine30;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the engine's preference screens. Sets the engine's context first, since such a screen
 * can be the first part of the app that a process runs.
 */
public class BaseActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppContext.setContext(getApplicationContext());
		super.onCreate(savedInstanceState);
	}
}
