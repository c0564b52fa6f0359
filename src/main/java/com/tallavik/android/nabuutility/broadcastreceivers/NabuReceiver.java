/*
 * Broadcast receiver that, for every intent it receives, writes a "start service call" line
 * through Logger2's error log and does nothing else with the context or intent.
 */
package com.tallavik.android.nabuutility.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

public class NabuReceiver extends BroadcastReceiver {
    private static final String startServiceAction = NabuUtility.concatToString(AppConstants.utilityPackageName, ".START_SERVICE");


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logError("start service call");
    }


}
