/*
 * Empty final holder class with no constants.
 */
package com.tallavik.android.nabuutility.resources;

public final class Attrs {
}
