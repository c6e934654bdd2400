package syvavo.guardians;

import android.view.View;

// Click Listener for installing the Starlord contact picture
class StarlordClickListener implements View.OnClickListener {
	/**
	 * Install button for the Starlord image; all five listeners differ only in their string keys.
	 */
	final ContactPictureActivity contactPicture; 
	
	StarlordClickListener(ContactPictureActivity contactPictureActivity) {
		contactPicture = contactPictureActivity;
	}
	@Override
	public void onClick(View v) {
		// All images share one folder name, so they go into one directory and one media bucket.
		String directoryName = valrarix._engine30.AppContext.getString("contact_folder_name");
		String fileName = valrarix._engine30.AppContext.getString("contact_file_name_starlord");
		String displayName = valrarix._engine30.AppContext.getString("contact_display_name_starlord");
		String displayDescription = valrarix._engine30.AppContext.getString("contact_display_description");
		contactPicture.installContact(directoryName, fileName, displayName, displayDescription);
	}
}
