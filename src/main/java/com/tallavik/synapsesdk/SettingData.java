/*
 * Holds a setting's Base64-decoded bytes and records whether they came from the local cache or the
 * server, with accessors that read the bytes as text or as an int.
 */
package com.tallavik.synapsesdk;

import android.util.Base64;

public class SettingData {
    public enum SettingSource {
        LOCAL,
        SERVER,
        UNKNOWN
    }

    private final byte[] m_data;
    private final SettingSource m_source;

    public SettingSource GetSource() {
        return m_source;
    }

    public String GetString() {
        return new String(m_data);
    }

    /**
     * Throws NumberFormatException when the text is not a decimal integer.
     */
    public int GetInt() {
        return Integer.valueOf(GetString());
    }

    public byte[] GetBytes() {
        return m_data;
    }

    public SettingData(String encodedData, SettingSource source) {
        m_data = Base64.decode(encodedData, 0);
        m_source = source;
    }

}
