/*
 * Lets the user crop or draw on an image passed as "mordify_image_url", then return it. imageUri
 * always holds the current version: cropping replaces it with the returned Uri, and drawing copies
 * the sketch's file to a timestamped PNG under recordPath and points imageUri at the copy. Save
 * turns imageUri into a path string with parseUriToString, returns it as "modify_image_result"
 * with RESULT_OK, and finishes.
 */
package com.sollario.parent;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unipolar.sketch.SketchActivity;
import com.sollario.parent.widget.CameraOprate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageMordifyActivity extends BaseActivity implements View.OnClickListener
{
	private final static String TAG = ImageMordifyActivity.class.getSimpleName();
	private ImageView base_image_view;//基本图片
	private TextView image_save_btn;//保存图片
	private TextView image_cut_btn;//截取图片
	private TextView image_doodle_btn;//图片涂鸦
	private Context mContext;
	
	/**
	 * These request codes tell the crop result and the sketch result apart in onActivityResult.
	 */
	private static final int IMAGE_CUT = 100;
	private static final int REQUEST_CODE = 101;
	
	/**
	 * Drawing results are copied into this directory.
	 */
	private String recordPath = Environment.getExternalStorageDirectory()+"/sollarioInfo";
	
	private String imageUrl = null;
	private Uri imageUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.image_modify_activity);
		imageUrl = getIntent().getStringExtra("mordify_image_url");
		base_image_view = (ImageView)findViewById(R.id.base_image_view);
		image_save_btn =(TextView)findViewById(R.id.image_save_btn);
		image_cut_btn = (TextView)findViewById(R.id.image_cut_btn);
		image_doodle_btn = (TextView)findViewById(R.id.image_doodle_btn);
		mImageLoader.displayImage(imageUrl, base_image_view, options);
		// imageUrl is used both as a display URL and as the first Uri, so a null extra would fail
		// here.
		imageUri=Uri.parse(imageUrl);
		image_save_btn.setOnClickListener(this);
		image_cut_btn.setOnClickListener(this);
		image_doodle_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == image_cut_btn)
		{
			// The crop is asked for at 600 by 600 and comes back under IMAGE_CUT.
			CameraOprate.cropPhoto(imageUri, this, IMAGE_CUT, 600, 600);
		}
		else if(v == image_save_btn)
		{
			 Log.d(TAG,"imageUri == "+parseUriToString(imageUri));
			 Intent i = new Intent();
			 i.putExtra("modify_image_result", parseUriToString(imageUri));
			 setResult(RESULT_OK, i);
			 finish();
		}
		else if(v == image_doodle_btn)
		{
			Intent i = new Intent();
			// SketchActivity gets a file path, not a Uri, and sends its output path back under the
			// same "bitmap_path" key.
			i.putExtra("bitmap_path", parseUriToString(imageUri));
			i.setClass(mContext, SketchActivity.class);
			startActivityForResult(i, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK are ignored, so imageUri stays as it was.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
			case IMAGE_CUT:
				Uri mImageCaptureUri = data.getData();
				imageUri=mImageCaptureUri;
				mImageLoader.displayImage(mImageCaptureUri.toString(), base_image_view, options);
				break;
			case REQUEST_CODE:
				String path = data.getStringExtra("bitmap_path");
				Log.d(TAG, "onActivityResult path:" + path);
				// For example, this gives recordPath + "/image" + current millis + ".png", so each
				// drawing result gets its own file name.
				String newPath = recordPath + "/image"+System.currentTimeMillis()+ ".png";
				copyFile(path, newPath);
				
				Log.d(TAG, "onActivityResult newPath:" + newPath);
				// imageUri points at the copy right away, although copyFile only runs 100 ms
				// later. If that copy throws, it resets imageUri to the sketch's path.
				imageUri = Uri.fromFile(new File(newPath));
				Log.d(TAG, "onActivityResult imageUri.getPath:" + imageUri.getPath());
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded as an image.
	 */
	public static Bitmap getLoacalBitmap(String url) 
	{
		Bitmap bitmap = null;
		try 
		{
			FileInputStream fis = new FileInputStream(url);
			try
			{
				bitmap = BitmapFactory.decodeStream(fis);
			}
			finally
			{
				try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * A null Uri gives "". If the resolver returns no cursor, the Uri's path is used. Otherwise
	 * the value is column index 1 of the first row from a query with no projection.
	 */
	private String parseUriToString(Uri uri)
	{
		String str="";
		if(uri!=null)
		{
			ContentResolver cr = getContentResolver();
			Cursor cursorPicture = cr.query(uri, null, null, null, null);
			if(cursorPicture==null)
			{
				str=uri.getPath();
			}
			else
			{
				try
				{
					cursorPicture.moveToFirst();
					str=cursorPicture.getString(1); 
				}
				finally
				{
					cursorPicture.close();
				}
			}
		}
		return str;
	}
	
	public void copyFile(final String oldPath, final String newPath) 
	{ 
	    // The Handler is bound to the calling thread, which is the main thread in
	    // onActivityResult. So the copy and the view update both run there after 100 ms.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			    try 
			    { 
			        int bytesum = 0; 
			        int byteread = 0; 
			        File oldfile = new File(oldPath); 
			        if (oldfile.exists()) 
			        { //文件存在时 
			            InputStream inStream = new FileInputStream(oldPath); //读入原文件 
			            FileOutputStream fs = null;
			            try
			            {
			            fs = new FileOutputStream(newPath); 
			            // The file is copied in 1444-byte chunks until read returns -1.
			            byte[] buffer = new byte[1444]; 
			            while ( (byteread = inStream.read(buffer)) != -1) 
			            { 
			                bytesum += byteread; //字节数 文件大小 
			                System.out.println(bytesum); 
			                fs.write(buffer, 0, byteread); 
			            } 
			            }
			            finally
			            {
			                try { inStream.close(); } finally { if (fs != null) fs.close(); }
			            }
			        } 
			        // This runs even when oldPath did not exist. In that case it decodes whatever
			        // is at newPath, and a null bitmap clears the view.
			        base_image_view.setImageBitmap(getLoacalBitmap(newPath));
			    } 
			    catch (Exception e) 
			    { 
			        System.out.println("复制单个文件操作出错"); 
			        // On any failure imageUri falls back to the sketch's original file.
			        imageUri = Uri.fromFile(new File(oldPath));
			        e.printStackTrace(); 

			    } 
			}
		}, 100);

	} 

}
