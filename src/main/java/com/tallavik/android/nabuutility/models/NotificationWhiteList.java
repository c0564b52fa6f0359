/*
 * Holds the package names whose notifications are allowed through. setDefaultWhiteList fills it
 * from the SMS, email, call, alarm and calendar packages that NabuUtility finds on the device. It
 * then adds this app's own package and a fixed set of messaging, social and map packages. toSet
 * and setList convert the list to and from a Set.
 */
package com.tallavik.android.nabuutility.models;

import android.content.Context;

import com.tallavik.android.nabuutility.crypto.NabuUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationWhiteList implements Comparable<NotificationWhiteList> {
    private List<String> whiteList = new ArrayList<>(2);

    /**
     * Appends rather than replaces, so calling it twice, or after setList, leaves duplicate
     * entries in the list; toSet collapses them.
     */
    public void setDefaultWhiteList(final Context context) {
        final List<String> smsMms = new ArrayList<>(3);
        final List<String> emailList = new ArrayList<>(3);
        final List<String> callerList = new ArrayList<>(3);

        final List<String> calenderList = new ArrayList<>(3);
        final List<String> snsList = new ArrayList<> (2);

        final List<String> smsList = NabuUtility.getSmsPackages (context);
        final List<String> emailListTemp =  NabuUtility.getEmailPackages (context);
        final List<String> alarmList =  NabuUtility.getAlarmPackages (context);
        final List<String> callList =  NabuUtility.getCallPackages (context);
        final List<String> calendarList =  NabuUtility.getCalendarPackages (context);

        // Order of addition is SMS, email, call, alarm, then calendar, and a package that appears
        // in several categories is added once for each.
        whiteList.addAll (smsList);
        whiteList.addAll (emailListTemp);
        whiteList.addAll (callList);
        whiteList.addAll (alarmList);
        whiteList.addAll (calendarList);

        whiteList.add(context.getPackageName ());
        whiteList.add("com.facebook.katana");
        whiteList.add("com.facebook.orca");
        whiteList.add("com.joelapenna.foursquared");
        whiteList.add("com.foursquare.robin");
        whiteList.add("com.google.android.apps.maps");
        whiteList.add("com.instagram.android");
        whiteList.add("com.tallavik.comms");
        whiteList.add("com.twitter.android");
        whiteList.add("com.tencent.mm");
        whiteList.add("com.skype.raider");
        whiteList.add("com.skype.rover");
        whiteList.add("com.whatsapp");
    }

    @Override
    public int compareTo(final NotificationWhiteList another) {
        return 0;
    }

    public HashSet<String> toSet() {
        return new HashSet<>(whiteList);
    }

    /**
     * Replaces the whole list with the set's contents in the set's iteration order, dropping
     * anything added before.
     */
    public void setList(final Set<String> listToset) {
        whiteList = new ArrayList<>(listToset);
    }

    @Override
    public boolean equals(Object v) {
        return v instanceof NotificationWhiteList;
    }
}
