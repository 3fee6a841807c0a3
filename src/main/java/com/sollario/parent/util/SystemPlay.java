/*
 * Hands an audio or video path to whichever app handles ACTION_VIEW for that MIME family. The path
 * is parsed as a URI, and startActivity throws if no app matches.
 */
package com.sollario.parent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemPlay {
	public static final void playAudio(Context context, String path) {
		Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW);
		mIntent.setDataAndType(Uri.parse(path), "audio/*");
		context.startActivity(mIntent);
	}

	public static final void playVideo(Context context, String path) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(Uri.parse(path), "video/*");
		context.startActivity(mIntent);
	}
}
