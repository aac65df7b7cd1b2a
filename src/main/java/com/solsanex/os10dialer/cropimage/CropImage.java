/*
 * Crop-and-resize screen for a file path passed in the intent. onCreate decodes the file once into
 * imageBitmap. The save handler reads the aspect and output extras, cuts the centred aspect
 * rectangle, scales it with BitmapScaler in CROP mode and overwrites the source file as JPEG at
 * quality 90. A write failure returns RESULT_CANCELED, the same outcome as Cancel.
 */
package com.solsanex.os10dialer.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solsanex.os10dialer.R;

import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BitmapScaler;

/**
 * Shows the image at the "image-path" extra with Save and Cancel. Save cuts it to
 * aspectX:aspectY around its centre, scales it to outputX x outputY, writes it back to the same
 * path and returns RESULT_OK with "image-path"; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
	private String imagePath;
	private Bitmap imageBitmap;
	private ImageView imageView;
	private Button saveButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		imageView = (ImageView)findViewById(R.id.cropimageview);
		saveButton = (Button)findViewById(R.id.cropsavebtn);
		cancelButton = (Button)findViewById(R.id.cropcancelbtn);

		// The bitmap decoded here is reused by the save handler; nothing decodes the file again.
		imagePath = getIntent().getStringExtra("image-path");
		imageBitmap = BitmapFactory.decodeFile(imagePath);
		imageView.setImageBitmap(imageBitmap);
		saveButton.setOnClickListener(new SaveListener());
		cancelButton.setOnClickListener(new CancelListener());
	}

	class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = getIntent();
			// Missing aspect extras default to 1:1, a square cut; missing output sizes default to
			// the source's own width and height.
			int aspectX = intent.getIntExtra("aspectX", 1);
			int aspectY = intent.getIntExtra("aspectY", 1);
			int outputX = intent.getIntExtra("outputX", imageBitmap.getWidth());
			int outputY = intent.getIntExtra("outputY", imageBitmap.getHeight());

			// The largest aspectX:aspectY rectangle that fits, around the centre.
			int width = imageBitmap.getWidth();
			// Example: a 400x300 image at 1:1 first gives height 400, which exceeds 300, so height
			// becomes 300 and width 300 * 1 / 1 = 300; the cut then starts at x = (400 - 300) / 2
			// = 50, y = 0. Integer division rounds down.
			int height = width * aspectY / aspectX;
			if (height > imageBitmap.getHeight()) {
				height = imageBitmap.getHeight();
				width = height * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(imageBitmap, (imageBitmap.getWidth() - width) / 2,
					(imageBitmap.getHeight() - height) / 2, width, height);
			// When outputX:outputY differs from aspectX:aspectY, CROP mode trims the cut further
			// so it covers the whole output size.
			Bitmap scaled = BitmapScaler.scale(cropped, outputX, outputY, BitmapScaler.ScaleMode.CROP);
			try {
				// The result overwrites the original file, so after RESULT_OK the returned path
				// holds the cropped image.
				FileOutputStream out = new FileOutputStream(imagePath);
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				Log.e("CropImage", "Cannot save cropped image", e);
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Intent result = new Intent();
			result.putExtra("image-path", imagePath);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
