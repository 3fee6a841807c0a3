/*
 * Stand-in for com.unipolar.sketch.SketchActivity, the outside doodle library (not in any
 * registry). It keeps the library's contract as the app uses it: started for a result with
 * extra "bitmap_path" (a local image file); the user draws on the image with a finger; "save"
 * writes the drawing as a PNG in the cache dir and returns RESULT_OK with its path under the
 * same extra; "cancel" returns RESULT_CANCELED.
 */
package com.unipolar.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finger drawing over the image at extra "bitmap_path"; the result is saved as a PNG.
 */
public class SketchActivity extends Activity {

	public static final String EXTRA_BITMAP_PATH = "bitmap_path";
	private static final String TAG = "SketchActivity";
	/** Longer side the image is loaded at, in pixels. */
	private static final int MAX_SIDE = 1280;

	private SketchView sketchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String path = getIntent().getStringExtra(EXTRA_BITMAP_PATH);
		Bitmap bitmap = path == null ? null : load(path);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		sketchView = new SketchView(this, bitmap);
		root.addView(sketchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText("取消");
		Button save = new Button(this);
		save.setText("保存");
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** A mutable copy of the image, scaled down by powers of two to at most MAX_SIDE. */
	private static Bitmap load(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sample = 1;
		while (longer / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
	}

	private void save() {
		File file = new File(getCacheDir(), "sketch_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			sketchView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "save failed", e);
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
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
		data.putExtra(EXTRA_BITMAP_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Shows the bitmap fitted and centred; each stroke is drawn into the bitmap itself, in
	 * bitmap coordinates.
	 */
	private static class SketchView extends View {

		private final Bitmap bitmap;
		private final Canvas bitmapCanvas;
		private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Matrix viewToBitmap = new Matrix();
		private final Matrix bitmapToView = new Matrix();
		private final Path path = new Path();
		private final float[] point = new float[2];

		SketchView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			this.bitmapCanvas = new Canvas(bitmap);
			strokePaint.setColor(Color.RED);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeWidth(Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 120f));
		}

		Bitmap getBitmap() {
			return bitmap;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			bitmapToView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			bitmapToView.invert(viewToBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, bitmapToView, bitmapPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			point[0] = event.getX();
			point[1] = event.getY();
			viewToBitmap.mapPoints(point);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(point[0], point[1]);
				// A tap leaves a dot.
				path.lineTo(point[0] + 0.1f, point[1]);
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(point[0], point[1]);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				path.lineTo(point[0], point[1]);
				break;
			default:
				return true;
			}
			bitmapCanvas.drawPath(path, strokePaint);
			path.reset();
			path.moveTo(point[0], point[1]);
			invalidate();
			return true;
		}
	}
}
