package valrarix._engine30;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the dialog's sound to the public Ringtones folder, adds it to the media store and makes
 * it the phone's ringtone.
 */
class RingtoneInstallListener implements View.OnClickListener {
	final RingtonePreviewDialog dialog;

	RingtoneInstallListener(RingtonePreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		final Context context = dialog.context;
		// The clip keeps the extension of its file in the package, e.g. res/raw/name.ogg.
		final TypedValue value = new TypedValue();
		context.getResources().getValue(dialog.soundResId, value, true);
		final String path = value.string.toString();
		final String extension = path.substring(path.lastIndexOf('.') + 1);

		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		dir.mkdirs();
		final File file = new File(dir, dialog.ringtoneName + "." + extension);
		try {
			final InputStream in = context.getResources().openRawResource(dialog.soundResId);
			final FileOutputStream out = new FileOutputStream(file);
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			out.close();
			in.close();
		} catch (IOException e) {
			EngineLog.error("RingtoneInstallListener: " + e);
			return;
		}

		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, dialog.ringtoneName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		final Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
	}
}
