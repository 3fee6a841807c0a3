package com.sollario.parent.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sollario.parent.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers for pictures: camera capture, the system crop screen, file paths of picked
 * images and the full-screen image pager.
 */
public class CameraOprate {

	/**
	 * Camera shots are written into this folder on external storage.
	 */
	private static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/sollarioInfo";

	/**
	 * Starts the camera for result and returns the file Uri it writes the picture to. The caller
	 * keeps the Uri, because the camera's result carries no data when an output is given.
	 */
	public static Uri startPhotoUri(Activity activity, int requestCode) {
		File dir = new File(PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Uri uri = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * Opens the system crop screen on the picture for result, square, scaled to outputX by
	 * outputY. The crop is saved by the crop screen, and the result's data Uri names it.
	 */
	public static void cropPhoto(Uri uri, Activity activity, int requestCode, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the image pager on the given URLs, starting at position.
	 */
	public static void startImagePagerActivity(Activity activity, int position, ArrayList<String> urls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("com.sollario.parent.IMAGE_POSITION", position);
		intent.putStringArrayListExtra("com.sollario.parent.IMAGES", urls);
		activity.startActivity(intent);
	}

	/**
	 * File path of a picture Uri: the media store's data column, or the Uri's own path when the
	 * Uri is not a media store row (a file Uri, for example).
	 */
	public static String getRealPathFromURI(Uri uri, Activity activity) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}
}
