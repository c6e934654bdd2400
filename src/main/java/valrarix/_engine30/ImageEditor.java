package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import syvavo.guardians.R;

/**
 * Dialog that crops a bitmap to a fixed aspect ratio and turns it in right angles. Save leaves
 * the edited copy in resultBitmap; cancel leaves it null.
 */
public class ImageEditor extends Dialog {
	float rotation = 0;
	float aspectRatio;
	Bitmap sourceBitmap;
	Bitmap resultBitmap = null;
	CropImageView cropView;
	RotatableImageView imageView;

	public ImageEditor(Context context, Bitmap sourceBitmap, float aspectRatio) {
		super(context);
		this.sourceBitmap = sourceBitmap;
		this.aspectRatio = aspectRatio;
	}

	public Bitmap getResultBitmap() {
		return resultBitmap;
	}

	private static RelativeLayout.LayoutParams alignedWithImage() {
		// The zero sizes are placeholders: the four align rules below set both width and height
		// from the image.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		// 1 is the id onCreate gives imageView; the two must stay equal.
		params.addRule(RelativeLayout.ALIGN_LEFT, 1);
		params.addRule(RelativeLayout.ALIGN_TOP, 1);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		return params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_editor_dialog);
		// Fills the screen instead of the dialog's default size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final Context context = getContext();

		imageView = new RotatableImageView(context);
		imageView.setImageBitmap(sourceBitmap);
		cropView = new CropImageView(context);
		cropView.setBackgroundResource(DrawableIds.crop_frame);
		cropView.setAspectRatio(aspectRatio);
		final TouchableView touchView = new TouchableView(this, context);
		touchView.setClickViewChild(cropView);

		// Crop frame and touch layer take the bounds of the image as laid out.
		imageView.setId(1);
		final RelativeLayout imageFrame = new RelativeLayout(context);
		// Wrapping the content keeps the frame the size of the image, so the centred frame and the
		// views aligned to it follow the image.
		imageFrame.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageFrame.addView(cropView, alignedWithImage());
		// Added last, so it lies above the crop frame and gets touches first.
		imageFrame.addView(touchView, alignedWithImage());
		((FrameLayout) findViewById(R.id.image_editor_area)).addView(imageFrame,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		final ImageButton rotateCcw = (ImageButton) findViewById(R.id.image_editor_rotate_ccw);
		rotateCcw.setImageResource(DrawableIds.rotate_ccw);
		rotateCcw.setOnClickListener(new RotateClickListener(this, 270));
		final ImageButton rotateCw = (ImageButton) findViewById(R.id.image_editor_rotate_cw);
		rotateCw.setImageResource(DrawableIds.rotate_cw);
		rotateCw.setOnClickListener(new RotateClickListener(this, 90));
		final ImageButton help = (ImageButton) findViewById(R.id.image_editor_help);
		help.setImageResource(DrawableIds.help);
		help.setOnClickListener(new HelpClickListener(this, context, context.getResources(), context.getPackageName()));

		findViewById(R.id.image_editor_save).setOnClickListener(new SaveImageListener(this));
		findViewById(R.id.image_editor_cancel).setOnClickListener(new DismissClickListener(this));
		findViewById(R.id.image_editor_reset).setOnClickListener(new ResetRotationListener(this));
	}
}
