/*
 * Builds a FileIQ from the parser by reading events until the closing FileIQ tag, keeping the text
 * of any DATA element.
 */
package com.sollario.parent.smack.protocol;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		FileIQ iq = new FileIQ();
		
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			
			if(eventType == XmlPullParser.START_TAG){
				if("DATA".equals(parser.getName())){
					// With several DATA elements, the last one's text wins.
					iq.setData(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if("FileIQ".equals(parser.getName()))
					done = true;
			}
		}
		
		return iq;
	}

}
