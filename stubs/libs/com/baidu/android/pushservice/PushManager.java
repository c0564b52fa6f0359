// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served). Push is
// a do-nothing service here: starting it binds nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
