/*
 * Jackson-mapped flags and timestamps for band setting upload and download. -1 means the step
 * never happened, and the primitive fields are always written despite NON_NULL.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BandSettingCache {
    @JsonProperty("SETTING_CHANGED")
    public boolean settingChanged = false;

    @JsonProperty("SETTING_LAST_UPLOADED")
    public long settingLastUploaded = -1;

    @JsonProperty("SETTING_DOWNLOADED")
    public boolean settingDownloaded = false;

    @JsonProperty("SETTING_LAST_DOWNLOADED")
    public long settingLastDownloaded = -1;
}
