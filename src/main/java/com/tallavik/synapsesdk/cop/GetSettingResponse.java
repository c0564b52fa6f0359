/*
 * Holds the fields of a setting-lookup reply, filled by android.sax listeners that
 * Parse(RootElement) registers on the Name, Path, Data and UpdateTimestamp children of Setting.
 * Values are set only when XML is actually run through that root. Until then, or when an element
 * is missing, the getters return null or zero.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.synapsesdk.HttpUtility;

public class GetSettingResponse extends CopResponse {
    String m_path;
    String m_name;
    String m_dataUrl;
    long m_timestamp;

    public String GetPath() {
        return m_path;
    }

    public String GetName() {
        return m_name;
    }

    public long GetTimestamp() {
        return m_timestamp;
    }

    public byte[] GetData() {
        // Issues a fresh HTTP fetch of the Data URL on every call; nothing is cached.
        return HttpUtility.getInstance().HttpGetBytes(m_dataUrl);
    }

    @Override
    protected void Parse(RootElement root) {
        Element setting = root.getChild("Setting");
        setting.getChild("Name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_name = s;
            }
        });
        setting.getChild("Path").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_path = s;
            }
        });
        setting.getChild("Data").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_dataUrl = s;
            }
        });
        setting.getChild("UpdateTimestamp").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                try {
                    // A non-numeric timestamp is printed and skipped, leaving the field at its
                    // earlier value, zero by default.
                    m_timestamp = Long.parseLong(s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
