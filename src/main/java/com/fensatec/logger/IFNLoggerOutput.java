/*
 * Sink that FNLogger calls with a 1 to 6 level and the composed tag.
 */
package com.fensatec.logger;

import androidx.annotation.Keep;

@Keep
public interface IFNLoggerOutput {
    void log(int level, String tag, String msg, Throwable throwable);
}
