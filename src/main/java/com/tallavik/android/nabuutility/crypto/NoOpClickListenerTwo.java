/*
 * A dialog button listener with an empty onClick, the same behaviour as NoOpClickListenerOne.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.DialogInterface;

final class NoOpClickListenerTwo implements DialogInterface.OnClickListener {
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
