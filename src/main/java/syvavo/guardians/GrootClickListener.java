package syvavo.guardians;

import android.view.View;

// Click Listener for installing the Groot contact picture
	class GrootClickListener implements View.OnClickListener {
		/**
		 * Install button for the Groot image; only the file and display name keys differ from the
		 * others.
		 */
		final ContactPictureActivity contactPicture; 
		
		GrootClickListener(ContactPictureActivity contactPictureActivity) {
			contactPicture = contactPictureActivity;
		}
		@Override
		public void onClick(View v) {
			String directoryName = valrarix._engine30.AppContext.getString("contact_folder_name");
			String fileName = valrarix._engine30.AppContext.getString("contact_file_name_groot");
			// The display name is the key for the installed check, so it must differ for each
			// character.
			String displayName = valrarix._engine30.AppContext.getString("contact_display_name_groot");
			String displayDescription = valrarix._engine30.AppContext.getString("contact_display_description");
			contactPicture.installContact(directoryName, fileName, displayName, displayDescription);
		}
}
