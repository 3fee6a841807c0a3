/*
 * Plain holder for one file message's name, URL, size and type, filled field by field through its
 * setters as the file's XML is read.
 */
package com.sollario.parent.model;

/**
 * 文件消息信息（XMLHelper 从 <file><name/><url/><size/><type/></file> 解析）
 */
public class FileInfo {

	private String name;

	private String url;

	/**
	 * The size stays text as given, while type is stored as an int.
	 */
	private String size;

	private int type;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}

}
