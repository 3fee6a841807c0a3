package com.sollario.parent.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Helpers for XMPP addresses and chat text.
 */
public class XMPPHelper {

	/**
	 * The user part of a JID: "user@host/res" gives "user". Text without '@' is returned as is.
	 */
	public static String splitJidAndServer(String account) {
		if (account == null || account.indexOf('@') < 0) {
			return account;
		}
		return account.substring(0, account.indexOf('@'));
	}

	/**
	 * Chat text as a spannable with web links, e-mail addresses and phone numbers made clickable.
	 * There are no emoticon images, so small is not used.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message,
			boolean small) {
		SpannableString text = new SpannableString(message == null ? "" : message);
		Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		return text;
	}
}
