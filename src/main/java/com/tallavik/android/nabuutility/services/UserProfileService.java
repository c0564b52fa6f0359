/*
 * An IntentService whose onHandleIntent runs on its worker thread. With network, it starts a
 * UserProfileDownloadTask when the intent's extras contain a Download key, whatever its value.
 * Otherwise it starts a UserProfileUploadTask, including for a null intent. Without network it
 * does nothing.
 */
package com.tallavik.android.nabuutility.services;

import android.app.IntentService;
import android.content.Intent;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

public class UserProfileService extends IntentService {

    public UserProfileService() {
        super("UserProfileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(NabuUtility.isNetworkConnected(this)) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("Download")) {

                UserProfileDownloadTask task = new UserProfileDownloadTask(this);
                task.execute(new Void[0]);
                Logger2.logInfoWithTag("USER_PROFILE", "on User Profile Download");
            }
            else {
                UserProfileUploadTask uploadTask = new UserProfileUploadTask(this);
                uploadTask.execute(new Void[0]);
                Logger2.logInfoWithTag("USER_PROFILE", "on User Profile Upload");
            }
        }
    }

}
