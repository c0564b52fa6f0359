// Stand-in for Google Play services' analytics hit builders (com.google.android.gms.analytics.
// HitBuilders), not served: a screen view hit is an empty parameter map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // Empty, unlike the library's, which sets the screenview hit type.
            return new HashMap<String, String>();
        }
    }
}
