/*
 * Runs a one-shot crop: onCreate decodes and crops the image at once and keeps the result in a
 * field, and the save click compresses that field to JPEG at quality 90. A missing path or an
 * undecodable file ends the activity with RESULT_CANCELED before the buttons are used, so cropped
 * is set whenever the screen is shown. A failed write keeps the screen open after a toast.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar crop: takes the centred square of the image at extra "path", shows it, and on save
 * writes it to the cache dir and returns RESULT_OK with extra "path" = the saved file.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = CropImageActivity.class.getSimpleName();
	/** Side of the saved square, in pixels. */
	private static final int CROP_SIZE = 200;

	private ImageView cropImage;
	private Button btnSave;
	private Button btnCancel;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		cropImage = (ImageView) findViewById(R.id.crop_image);
		btnSave = (Button) findViewById(R.id.btn_crop_save);
		btnCancel = (Button) findViewById(R.id.btn_crop_cancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		cropped = path == null ? null : cropCenterSquare(path);
		if (cropped == null) {
			Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImage.setImageBitmap(cropped);
	}

	/**
	 * Decodes the file scaled down near CROP_SIZE, cuts the centred square and scales it to
	 * CROP_SIZE. Null when the file can't be decoded.
	 */
	private static Bitmap cropCenterSquare(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The shorter side bounds the square; a failed bounds decode leaves 0 or -1 here.
		int side = Math.min(options.outWidth, options.outHeight);
		if (side <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the halved side still reaches CROP_SIZE. For side 1000,
		// 1000/2=500 and 1000/4=250 pass but 1000/8=125 fails, so sample 4 decodes about 250
		// pixels, no fewer than 200.
		while (side / (sample * 2) >= CROP_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		// Measured from the decoded bitmap, since sampling changes the dimensions.
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square: a 250x400 bitmap is cut from (0, 75).
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		return Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			// The timestamped name gives each save its own file in the cache directory.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} catch (IOException e) {
				Log.e(TAG, "save crop failed", e);
				Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
				// Returning here sets no result, so the user can retry or cancel.
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "close failed", e);
					}
				}
			}
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		} else if (v == btnCancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
