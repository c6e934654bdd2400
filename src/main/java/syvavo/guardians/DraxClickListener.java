package syvavo.guardians;

import android.view.View;

// Click Listener for choosing the Drax contact picture
class DraxClickListener implements View.OnClickListener {
	/**
	 * Install button for the Drax image; only the file and display name keys differ from the
	 * others.
	 */
	final ContactPictureActivity contactPicture; 
	
	DraxClickListener(ContactPictureActivity contactPictureActivity) {
		contactPicture = contactPictureActivity;
	}
	@Override
	public void onClick(View v) {
		String directoryName = valrarix._engine30.AppContext.getString("contact_folder_name");
		String fileName = valrarix._engine30.AppContext.getString("contact_file_name_drax");
		String displayName = valrarix._engine30.AppContext.getString("contact_display_name_drax");
		String displayDescription = valrarix._engine30.AppContext.getString("contact_display_description");
		contactPicture.installContact(directoryName, fileName, displayName, displayDescription);
	}
}
