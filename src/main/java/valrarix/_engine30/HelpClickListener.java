/*
 * Click handler that shows the image editor's help text as a long toast near the middle of the
 * screen.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class HelpClickListener implements View.OnClickListener {
	final ImageEditor owner;

	private final Context context;
	private final Resources resources;
	private final String packageName;
	
	HelpClickListener(ImageEditor owner, Context context, Resources resources, String packageName) {
		this.owner = owner;
		this.context = context;
		this.resources = resources;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(View v) {
		// The string is looked up by name at run time through getIdentifier(), so it comes from
		// the resources of the given package, not from a compiled-in R id.
		final Toast toast = Toast.makeText(context, 
				resources.
					getString(resources.getIdentifier("dialog_image_editor_help_content", "string", packageName)),
				Toast.LENGTH_LONG);
		// Centered, pushed 200 pixels down, and horizontally at half the toast's default x offset.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, 200); 
		toast.show();
	}
}
