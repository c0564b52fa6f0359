// Stand-in for the old WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI), not served.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The SDK's handle also registers apps and sends requests.
 */
public interface IWXAPI {

    /**
     * Hands a callback intent from the WeChat app to the handler; false when the intent is not
     * such a callback.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
