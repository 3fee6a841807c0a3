/*
 * Downloads a chat image in the background, then rewrites that chat row's stored message as the
 * title followed by JSON holding the local file path and the record data. An optional callback
 * then gets the path.
 */
package com.sollario.parent.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.model.SchoolBean;

//下载聊天图片  
public class DownloadImageTask extends AsyncTask<String, Integer, String> {

	public Context context;
	public int id;
	public String recordData;
	public String picturePath;
	public String title;
	public Activity activity;
	DownloadImageCallback downloadImageCallback;
	private ContentResolver mContentResolver;
	
	public DownloadImageTask(Context context,int id,String recordData,String picturePath,String title) {
		this.context = context;
		// The context must be an Activity: the cast fails otherwise, and onPostExecute reaches the
		// application through it.
		this.activity = (Activity) context;
		this.id = id;
		this.recordData = recordData;
		this.picturePath = picturePath;
		this.title = title;
		mContentResolver = context.getContentResolver();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// 1.连接服务器，读取图片数据
		Downloader downloader = new Downloader();
		// 2.保存文件到本地,3路径--全路径
		String filename = downloader.download(context,params[0],picturePath);
		return filename;
	}

	@Override
	protected void onPostExecute(String result) {
		SchoolBean schoolBean = new SchoolBean();
		schoolBean.avatar = result;
		schoolBean.msg = recordData;
		String jsonString = JsonParser.toJsonObject(schoolBean);
		// The stored text is the title immediately followed by the JSON, with no separator.
		String  message = title+ jsonString;
		Log.d("message", "message==="+message);
		ContentValues m = new ContentValues();
		m.put("message",title+ jsonString);
		// On failure the row keeps its old message, so only a successful download replaces it.
		if (result != null) {
			((SollarioApplication)activity.getApplication()).operationDBHelper.chatUtil.update(m, "_id=?", new String[]{""+ id});
		}
		// The callback runs on the UI thread after the row is rewritten, if it is, and receives
		// the same result, which may be null.
		if(downloadImageCallback!=null){
			downloadImageCallback.onFinish(result);
		}
	}

	public void setDownloadImageCallback(DownloadImageCallback downloadImageCallback){
		this.downloadImageCallback = downloadImageCallback;
	}
	
	public interface DownloadImageCallback{
		public void onFinish(String result);
	}
}
