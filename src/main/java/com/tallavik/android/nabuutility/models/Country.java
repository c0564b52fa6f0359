/*
 * Holds a country's name, dial code and code read from a JSONObject; optString yields "" for any
 * missing key.
 */
package com.tallavik.android.nabuutility.models;

import org.json.JSONObject;

public class Country {
    public String name;
    public String dialcode;
    public String code;

    public static Country parse(JSONObject o) {
        Country country = new Country();
        country.name = o.optString("name");
        country.dialcode = o.optString("dial_code");
        country.code = o.optString("code");
        return country;
    }
}
