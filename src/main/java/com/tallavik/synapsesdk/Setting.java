/*
 * Describes one stored setting by name, path, timestamp and the URL its content is fetched from.
 */
package com.tallavik.synapsesdk;

import android.util.Base64;

public class Setting {
    public String Name;
    public String Path;
    public long Timestamp;
    public String DataUrl;

    public Setting(Setting source) {
        Name = source.Name;
        Path = source.Path;
        Timestamp = source.Timestamp;
        DataUrl = source.DataUrl;
    }

    public Setting() {
        Name = new String();
        Path = new String();
        Timestamp = 0;
        DataUrl = new String();
    }

    /**
     * Blocks on the HTTP fetch, reads the body as text in the platform default charset and decodes
     * it as Base64 with default flags.
     */
    public byte[] GetData() {
        byte[] encodedData = HttpUtility.getInstance().HttpGetBytes(DataUrl);
        return Base64.decode(new String(encodedData), 0);
    }
}
