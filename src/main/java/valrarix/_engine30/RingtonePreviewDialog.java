/*
 * Alert dialog that plays a bundled sound as a preview and offers preview, install and done
 * buttons. The constructor sets the title, inflates the layout and makes the dialog cancelable.
 * onCreate() builds the MediaPlayer from the sound resource and wires each button to its own
 * listener class. Those listener classes reach the player and the dialog through its
 * package-visible fields.
 */
package valrarix._engine30;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;

import syvavo.guardians.R;

public class RingtonePreviewDialog extends AlertDialog {
	Context context;
	MediaPlayer player;
	String ringtoneName;
	
	// Resource IDs
	int soundResId;
	int titleResId;
	int previewResId;
	
	public RingtonePreviewDialog(Context context, String ringtoneName, int soundResId, int titleResId, int previewResId) {
		super(context);
		this.context = context;
		this.ringtoneName = ringtoneName;		
		this.soundResId = soundResId;
		this.titleResId = titleResId;
		this.previewResId = previewResId;
		// Takes a string resource id, not text.
		setTitle(this.titleResId); 

		// Inflated with no parent, so the layout's root keeps no parent layout parameters.
		setView(LayoutInflater.from(this.context).inflate(R.layout.ringtone_preview_dialog, null));
		
		setCancelable(true);
	}
	
	@Override
	public void onBackPressed() {
	    // For a cancelable dialog, the default back handling cancels it.
	    super.onBackPressed();
	    player.release();
	    dismiss();
	}

	@Override
	public void cancel() {
		super.cancel();
		// A tap outside the dialog cancels it, as back does, so the player is released here too.
		player.release();
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The player is created once per dialog creation and released on done, back or cancel.
		player = MediaPlayer.create(context, soundResId);
		// Plays once per tap on the preview button.
		player.setLooping(false);
		
		// AlertDialog sets up its content view during super.onCreate(), so the buttons can only be
		// found after that call.
		Button buttonPreview = (Button)this.findViewById(R.id.ringtone_preview_btn);
		buttonPreview.setOnClickListener(new RingtonePreviewListener(this));
			
		Button buttonInstall = (Button)this.findViewById(R.id.ringtone_install_btn);
		buttonInstall.setOnClickListener(new RingtoneInstallListener(this));

		Button buttonDone = (Button)this.findViewById(R.id.ringtone_done_btn);
		buttonDone.setOnClickListener(new RingtoneDoneListener(this));
	}
}
