/*
 * Builds the child XML of a custom IQ that holds one text value; getChildElementXML wraps the
 * optional DATA element in the namespaced FileIQ element.
 */
package com.sollario.parent.smack.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * IQ that carries one text payload to a user: {@code <FileIQ xmlns="..."><DATA>text</DATA></FileIQ>}.
 * FileIQProvider parses it.
 */
public class FileIQ extends IQ {

	public static final String ELEMENT = "FileIQ";
	public static final String NAMESPACE = "urn:sollario:file";

	private String data;

	public FileIQ() {
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// With data null the DATA element is left out, giving an empty FileIQ element.
		if (data != null) {
			// Escaping keeps characters such as < and & in the text from breaking the XML.
			buf.append("<DATA>").append(StringUtils.escapeForXML(data)).append("</DATA>");
		}
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
}
