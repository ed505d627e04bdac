/*
 * Callback told only whether a request finished successfully.
 */
package com.fensatec.missions;

public interface FNRequestFinishedListener {
    void onRequestFinished(boolean isSuccess);
}
