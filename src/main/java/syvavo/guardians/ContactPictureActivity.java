package syvavo.guardians;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen that copies bundled character images into a public Pictures folder and registers them
 * with the media store so they can be picked as contact photos.
 */
public class ContactPictureActivity extends Activity {
	// Tracking
	private bh tracker = null;
	
	/**
	 * Installs one image at most once per display name in the folder; every outcome ends in a
	 * toast, and an I/O failure leaves the screen open.
	 */
	final void installContact(String directoryName, String fileName, String displayName, String displayDescription) {
		// Check if the contact has already been installed
		if (!isContactInstalled(directoryName, displayName)) {
			// Check if external storage is mounted
			String state = Environment.getExternalStorageState();
			// Both the read of the bundled image and the write go through external storage paths,
			// so nothing is attempted unless it is mounted read-write.
			if(TextUtils.equals(state, Environment.MEDIA_MOUNTED)){    
				try {
					String packageName = getPackageName(); 
					// The image is read through this package's own content authority, so fileName
					// must match an entry that provider serves, without the extension.
					String filePath = "content://" + packageName + "/" + fileName + ".jpg";
					Uri imageUri = Uri.parse(filePath);
					Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
	
		    		// Images land in Pictures/<directoryName>, the same name later used as the
		    		// bucket display name.
		    		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName);
		    		
		    		// See if the folder exists yet or if we have to make it
		    		if (!path.exists()) {
		    			path.mkdirs();
		    		}
		    		
		    		// Create the image file
		            File imageFile = new File(path, fileName + ".jpg");
		            // Overwrites any file already at this path; the duplicate check above goes by
		            // media store title, not by file.
		            FileOutputStream fos = new FileOutputStream(imageFile);
		            
		            // Write it to disk
		            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		            // Flushed and closed before SIZE is read below, so imageFile.length() sees the
		            // complete file; closed even when the flush fails.
		            try {
		            	fos.flush();
		            } finally {
		            	fos.close();
		            }
		            
		    		// Get the folder's ID for the insert
				    final String[] projection = new String[] {ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
				    // Parameterised so a folder name containing quotes cannot break the query.
				    String where = ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
				    final String[] whereArgs = new String[] {directoryName};
		            final ContentResolver resolver = valrarix._engine30.AppContext.getContext().getContentResolver();
		            final Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
		            // Reuses the bucket id of any image already indexed under this folder name, so
		            // the new entry groups with them in galleries.
		            int bucketId = 0;
		            if (cursor.getCount() > 0) {
		            	cursor.moveToFirst();
		            	bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_ID));
		            } else {
		            	// Workaround if it's not in the system media database
		            	bucketId = path.getAbsolutePath().hashCode();
		            }
		            cursor.close();

		            // Add to system database so it appears immediately
		            final ContentValues values = new ContentValues(8);
		            values.put(ImageColumns.TITLE, displayName);
		            values.put(ImageColumns.DISPLAY_NAME,  displayName);
		            values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		            values.put(ImageColumns.ORIENTATION, 0);
		            values.put(ImageColumns.DATA, imageFile.getAbsolutePath());
		            values.put(ImageColumns.SIZE, imageFile.length());
		            values.put(ImageColumns.BUCKET_ID, bucketId);
		            values.put(ImageColumns.BUCKET_DISPLAY_NAME, directoryName);
		            // Inserted directly so the picture shows up at once instead of waiting for a
		            // media scan; TITLE here is what isContactInstalled matches on.
		            getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

		            // All done, notify the user
			        Toast.makeText(valrarix._engine30.AppContext.getContext(), R.string.contact_installed_success, Toast.LENGTH_SHORT).show();
		            
		            // We're all done, close the contact picker screen
		            this.finish();
		            
		            // Runs after finish(), which only schedules the close, so tracking still
		            // happens here.
		            tracker.a("STORE_INTERACTION", "Installed Contact Avatar ", displayName, 0L);
		            
				} catch (FileNotFoundException e){
					// Something went wrong with the file
					e.printStackTrace();
					Toast.makeText(valrarix._engine30.AppContext.getContext(), R.string.contact_install_error, Toast.LENGTH_SHORT).show();
				} catch (IOException e){
					// Something went wrong with the write
					e.printStackTrace();
					Toast.makeText(valrarix._engine30.AppContext.getContext(), R.string.contact_install_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				// External storage was not mounted so alert the user
				Toast.makeText(valrarix._engine30.AppContext.getContext(), R.string.contact_install_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Contact already installed so alert the user
			Toast.makeText(valrarix._engine30.AppContext.getContext(), R.string.contact_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True when the media store already holds an image with this title in this bucket, even if the
	 * file itself has since been deleted.
	 */
	private boolean isContactInstalled(String directoryName, String displayName) {
		boolean bContactInstalled = false;
		
		final String[] projection = new String[] {ImageColumns.TITLE, ImageColumns.BUCKET_DISPLAY_NAME};
		String where = ImageColumns.BUCKET_DISPLAY_NAME + " = ? AND " + ImageColumns.TITLE + " = ?";
		final String[] whereArgs = new String[] {directoryName, displayName};
	    final ContentResolver resolver = valrarix._engine30.AppContext.getContext().getContentResolver();
	    final Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
	    if (cursor.getCount() > 0) {
	    	bContactInstalled = true;
	    }
	    cursor.close();
	    
		return bContactInstalled;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so the click listeners and installContact can reach it
		// through AppContext.
		valrarix._engine30.AppContext.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final int SDK_VER = Build.VERSION.SDK_INT;
		// Sensor portrait is available only from API 9; older devices keep the default
		// orientation.
		if (SDK_VER >= Build.VERSION_CODES.GINGERBREAD) { 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
		}
		
		// requestWindowFeature must come before content is set, which is why it precedes
		// super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		// Store Tracker object for later use
		tracker = al.a(getApplicationContext()).a("UA-00000000-0");

		setContentView(R.layout.contact_pic_layout);
		
		// Set up the click listeners
		ImageView starlord = (ImageView)findViewById(R.id.contact_starlord);
		starlord.setOnClickListener(new StarlordClickListener(this));
				
		ImageView rocket = (ImageView)findViewById(R.id.contact_rocket);
		// Shown, overriding whatever visibility the layout gives these images.
		rocket.setVisibility(View.VISIBLE);
		rocket.setOnClickListener(new RocketClickListener(this));
				
		ImageView gamora = (ImageView)findViewById(R.id.contact_gamora);
		gamora.setVisibility(View.VISIBLE);
		gamora.setOnClickListener(new GamoraClickListener(this));
		
		ImageView drax = (ImageView)findViewById(R.id.contact_drax);
		drax.setVisibility(View.VISIBLE);
		drax.setOnClickListener(new DraxClickListener(this));
		
		ImageView groot = (ImageView)findViewById(R.id.contact_groot);
		groot.setVisibility(View.VISIBLE);
		groot.setOnClickListener(new GrootClickListener(this));
		
		TextView clickToInstall = (TextView)findViewById(R.id.clickToInstall);
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/venusrisingrg.ttf");
		clickToInstall.setTypeface(font);
	}
}
