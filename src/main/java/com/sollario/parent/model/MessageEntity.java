/*
 * Represents one message as Gson parses it: a numeric type, a timestamp, a child id, a text
 * object, and a file object with URL, name and length kept as text. A key missing from the JSON
 * leaves its object null.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * message bean
 */
public class MessageEntity {

	public class FileContent {
		@SerializedName("url")
		public String url;
		@SerializedName("name")
		public String name;
		@SerializedName("length")
		public String length;
	}

	public class Message {
		@SerializedName("text")
		public String text;
	}

	@SerializedName("msg_type")
	public int msgType;

	@SerializedName("msg")
	public Message msg;

	@SerializedName("file")
	public FileContent file;

	@SerializedName("time")
	public long time;

	@SerializedName("child_id")
	public long child_id;
}
