/*
 * Has three setters that return a logger and can be chained, then six levels with three forms
 * each: a message with a throwable, a message alone, and a throwable alone.
 */
package com.fensatec.logger;

/**
 * A tagged logger whose settings chain; levels run from verbose (1) to fetal (6).
 */
public interface IFNLogger
{
    IFNLogger subTag(String subTag);

    IFNLogger enabled(boolean enabled);

    /**
     * Takes a level from 1 (verbose) to 6 (fetal).
     */
    IFNLogger level(int level);

    /**
     * The fetal level is spelled this way in every method name, and callers use it as written.
     */
    void fetal(String msg, Throwable throwable);

    void fetal(String msg);

    void fetal(Throwable throwable);

    void error(String msg, Throwable throwable);

    void error(String msg);

    void error(Throwable throwable);

    void warn(String msg, Throwable throwable);

    void warn(String msg);

    void warn(Throwable throwable);

    void info(String msg, Throwable throwable);

    void info(String msg);

    void info(Throwable throwable);

    void debug(String msg, Throwable throwable);

    void debug(String msg);

    void debug(Throwable throwable);

    void verbose(String msg, Throwable throwable);

    void verbose(String msg);

    void verbose(Throwable throwable);
}
