/*
 * Jackson-mapped band details for feedback, built from a Device by getFeedbackBand, with null
 * fields left out when serialized.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeedbackBand {
    @JsonProperty("device_id")
    public String device_id;

    @JsonProperty("connection_status")
    public String connection_status;

    @JsonProperty("band_model")
    public String band_model;

    @JsonProperty("firmware_version")
    public String firmware_version;

    @JsonProperty("serial_number")
    public String serial_number;

    @JsonProperty("hardware_version")
    public String hardware_version;

    /**
     * Returns null for a null device. Status is "connected" when AppSingleton's connected set
     * holds the device's exact address and "disconnected" otherwise; the other fields are copied
     * from the Device as they are.
     */
    public static FeedbackBand getFeedbackBand(Device device) {
        FeedbackBand band = null;
        if(device != null) {
            band = new FeedbackBand();
            band.connection_status = AppSingleton.getInstance().getConnectedDevice().contains(
                    device.mAddress) ? "connected" : "disconnected";
            band.band_model = device.mModelNumber;
            band.firmware_version = device.mFirmwareVersion;
            band.serial_number = device.mSerialNumber;
            band.device_id = device.mDeviceId;
            band.hardware_version = device.mHardwareVersion;
        }
        return band;
    }
}
