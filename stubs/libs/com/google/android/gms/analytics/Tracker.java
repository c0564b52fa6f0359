// Stand-in for Google Play services' analytics tracker (com.google.android.gms.analytics.Tracker),
// not served. Analytics is a do-nothing service here: screen names and hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
