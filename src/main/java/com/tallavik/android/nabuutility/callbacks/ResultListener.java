/*
 * Generic callback contract: onResult receives a value of type T on success, and onError receives
 * a message string on failure.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface ResultListener<T> {
    void onResult(T result);
    void onError(String erroMsg);
}
