/*
 * Holds one sleep record from JSON: start and end times, band, model and two data strings. The
 * data_in_minutes setter keeps the string and also decodes it into rawData, one Boolean per '0' or
 * '1' digit. The data string is kept as text only.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NabuSleepTracker {

    @JsonProperty("start_time")
    public long start_time = -1;

    @JsonProperty("end_time")
    public long end_time = -1;

    @JsonProperty("band_id")
    public String band_id = "";

    @JsonProperty("model")
    public String model = "";

    public String data = "";

    public String data_in_minutes = "";

    public List<Boolean> rawData;

    @JsonProperty("data")
    public void setRawData(String _data) {
        data = _data;
    }

    @JsonProperty("data_in_minutes")
    public void setRawDataInMinutes(String _data) {
        data_in_minutes = _data;
        rawData = getData();
    }

    public NabuSleepTracker() {
    }

    /**
     * Characters whose numeric value is neither 0 nor 1, such as spaces or commas, are skipped, so
     * "1 0 1" gives [true, false, true] and an empty string gives an empty list.
     */
    private List<Boolean> getData() {
        List<Boolean> boolData = new ArrayList<Boolean>();
        for (int i : data_in_minutes.toCharArray()) {
            int number = Character.getNumericValue(i);
            switch (number) {
                case 0:
                    boolData.add(Boolean.valueOf(false));
                    break;

                case 1:
                    boolData.add(Boolean.valueOf(true));
                    break;
            }
        }

        return boolData;
    }
}
