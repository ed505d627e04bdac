/*
 * Callback that receives an int ret and a text content.
 */
package com.fensatec;

public interface FNMsgCheckHandler {
    void onResponse(int ret, String content);
}
