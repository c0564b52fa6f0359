/*
 * One shared Persister writes every object. A caller gets the XML text, or an empty string after
 * the stack trace is printed when any write error occurs.
 */
package com.tallavik.android.nabuutility.xml;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * Writes the Simple XML documents the app sends (BandSettings, COP, ProductCOP) as text.
 */
public class BandSettingsSerializer {

    private static final Serializer serializer = new Persister();

    public BandSettingsSerializer() {
    }

    /**
     * The object's XML, or an empty string when it cannot be written (a required element is null).
     */
    public static String serialize(Object object) {
        StringWriter writer = new StringWriter();
        try {
            serializer.write(object, writer);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result means the write failed, not that the document is empty.
            return "";
        }
        return writer.toString();
    }
}
