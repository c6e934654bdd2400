/*
 * Callback that lets a caller add extras or flags to an intent just before it is sent.
 */
package valrarix._engine30.appwidget;

import android.content.Intent;

public interface IntentConfigurer {

	void configure(Intent intent);

}
