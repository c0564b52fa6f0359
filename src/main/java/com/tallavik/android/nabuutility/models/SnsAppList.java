/*
 * Wraps a list of SnsApplication entries; the list stays null until assigned.
 */
package com.tallavik.android.nabuutility.models;

import java.util.List;

public class SnsAppList {
    public List<SnsApplication> appList;
}
