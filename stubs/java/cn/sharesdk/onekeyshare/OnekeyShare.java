package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's OnekeyShare (the sharing service, not obtainable): show() hands the
 * title, text and image URL to Android's own share chooser as plain text. Nothing is sent over
 * the network.
 */
public class OnekeyShare {

	private String title;
	private String text;
	private String imageUrl;

	public OnekeyShare() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The real service shares without its editor when silent; the chooser is always shown here. */
	public void setSilent(boolean silent) {
	}

	/** The real service then logs in through the web instead of the platforms' apps; no login here. */
	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (imageUrl != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(imageUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
