package com.lanrerex.adserver.video;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlTools {

    /**
     * Throws IllegalArgumentException for null or malformed XML, as AdVideoPlayer cannot go on without a document.
     */
    public static Document stringToDocument(String xml) {
        if (xml == null) {
            throw new IllegalArgumentException("no VAST document");
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad VAST document", e);
        }
    }
}
