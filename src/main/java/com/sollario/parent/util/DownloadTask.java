/*
 * Downloads a chat file in the background, then rewrites that chat row's message as JSON
 * describing the file: its type, time, name, length and the local path returned by the download.
 * The optional callback receives the same path afterwards.
 */
package com.sollario.parent.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.model.MessageEntity;

//下载聊天信息  
public class DownloadTask extends AsyncTask<String, Integer, String> {

	public static final String tag = DownloadTask.class.getSimpleName();
	public Context context;
	public int id;
	public String name;
	public String length;
	public int type;
	public long time;
	public Activity activity;
	DownloadCallback downloadCallback;
	private ContentResolver mContentResolver;
	
	public DownloadTask(Context context,int id,String name,String length,int type,long time) {
		this.context = context;
		// The cast requires an Activity; onPostExecute reaches the application's database helper
		// through it.
		this.activity = (Activity) context;
		this.id = id;
		this.name = name;
		this.length = length;
		this.type = type;
		this.time = time;
		this.mContentResolver = context.getContentResolver();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// 1.连接服务器，读取文件数据
		Downloader downloader = new Downloader();
		// 2.保存文件到本地,3路径--全路径
		String filename = downloader.download(context,params[0],name);
		return filename;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(tag, "progress values:" + values);
	}

	@Override
	protected void onPostExecute(String result) {
		
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.msgType = type;
		messageEntity.time = time;
		// FileContent is an inner class, so it is created through the entity instance.
		messageEntity.file = messageEntity.new FileContent();
		messageEntity.file.url = result;
		messageEntity.file.name = name;
		messageEntity.file.length = length;
		String jsonString = JsonParser.toJsonObject(messageEntity);
		ContentValues m = new ContentValues();
		m.put("message", jsonString);
		// Failed downloads leave the stored row unchanged, though the callback still runs.
		if (result != null) {
			((SollarioApplication)activity.getApplication()).operationDBHelper.chatUtil.update(m, "_id = ?", new String[]{""+ id});
		}
		// Runs after the database update, if any, on the UI thread; a null result means the download failed.
		if(downloadCallback!=null){
			downloadCallback.onFinish(result);
		}
	}
	
	public void setDownloadCallback(DownloadCallback callback){
		this.downloadCallback = callback;
	}
	
	public interface DownloadCallback{
		public void onFinish(String result);
	}
}
