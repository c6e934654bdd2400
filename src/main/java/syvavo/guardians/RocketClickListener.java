package syvavo.guardians;

import android.view.View;

// Click Listener for installing the Rocket contact picture
class RocketClickListener implements View.OnClickListener {
	/**
	 * Install button for the Rocket image; only the file and display name keys differ from the
	 * others.
	 */
	final ContactPictureActivity contactPicture; 
	
	RocketClickListener(ContactPictureActivity contactPictureActivity) {
		contactPicture = contactPictureActivity;
	}
	@Override
	public void onClick(View v) {
		String directoryName = valrarix._engine30.AppContext.getString("contact_folder_name");
		String fileName = valrarix._engine30.AppContext.getString("contact_file_name_rocket");
		String displayName = valrarix._engine30.AppContext.getString("contact_display_name_rocket");
		String displayDescription = valrarix._engine30.AppContext.getString("contact_display_description");
		contactPicture.installContact(directoryName, fileName, displayName, displayDescription);
	}
}
