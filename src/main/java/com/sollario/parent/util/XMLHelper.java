/*
 * Converts file metadata to and from a small XML document with a single file element holding name,
 * url, size and type children. toXML writes that element with the Android XmlSerializer into a
 * string. fromXml reads the same shape back with a pull parser into a FileInfo object. The two
 * methods use the same tag names, so output from toXML can be fed to fromXml.
 */
package com.sollario.parent.util;

import android.util.Xml;

import com.sollario.parent.model.FileInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLHelper {
    public static String toXML(String name, String url, String size, int type) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter xmlWriter = new StringWriter();
        try {
            serializer.setOutput(xmlWriter);
            // Writes a UTF-8 XML declaration marked standalone before the root element.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "file");
            {
                serializer.startTag(null, "name");
                // XmlSerializer.text escapes markup characters, and a null argument can raise
                // IllegalArgumentException, which is caught below.
                serializer.text(name);
                serializer.endTag(null, "name");

                serializer.startTag(null, "url");
                serializer.text(url);
                serializer.endTag(null, "url");

                serializer.startTag(null, "size");
                serializer.text(size);
                serializer.endTag(null, "size");

                serializer.startTag(null, "type");
                serializer.text(String.valueOf(type));
                serializer.endTag(null, "type");
            }
            serializer.endTag(null, "file");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a caught exception the writer still holds whatever was written before the failure,
        // so the string may be a truncated document.
        return xmlWriter.toString();
    }

    public static FileInfo fromXml(String src) {
        FileInfo fileInfo = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            StringReader reader = new StringReader(src);
            parser.setInput(reader);
            int index = parser.getEventType();

            // The loop walks events until the end of the document, reacting only to start tags; an
            // unrelated tag is passed over.
            while (index != XmlPullParser.END_DOCUMENT) {
                switch (index) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("file".equals(parser.getName())) {
                            // Each file start tag creates a new object, so with several file
                            // elements only the last one is returned.
                            fileInfo = new FileInfo();
                        } else if ("name".equals(parser.getName())) {
                            // A child tag seen before any file tag leaves fileInfo null and throws
                            // a NullPointerException, which neither catch clause handles; nextText
                            // leaves the parser on the matching end tag, so the next() call moves
                            // past it.
                            fileInfo.setName(parser.nextText());
                        } else if ("url".equals(parser.getName())) {
                            fileInfo.setUrl(parser.nextText());
                        } else if ("size".equals(parser.getName())) {
                            fileInfo.setSize(parser.nextText());
                        } else if ("type".equals(parser.getName())) {
                            // Non-numeric type text throws NumberFormatException, which propagates
                            // to the caller.
                            fileInfo.setType(Integer.parseInt(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("file".equals(parser.getName())) {

                        }
                        break;
                    default:
                        break;
                }
                index = parser.next();
            }

            return fileInfo;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a parse or read error; this returns whatever was built so far, or null
        // when no file tag was seen.
        return fileInfo;
    }
}
