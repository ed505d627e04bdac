/*
 * Forwards each log call to the Android Log method that matches the numeric level, from 1
 * (verbose) to 6 (assert); any level outside 1 to 6 is dropped silently.
 */
package com.fensatec.logger;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class FNLogcatOutput implements IFNLoggerOutput
{
    @Override
    public void log(int level, String tag, String msg, Throwable throwable)
    {
        // These levels run one below Android's own Log constants, so level 3 goes to Log.i even
        // though Log.DEBUG equals 3.
        switch(level)
        {
            case 1:
                Log.v(tag, msg, throwable);  //Log.VERBOSE
                break;

            case 2:
                Log.d(tag, msg, throwable);  //Log.DEBUG
                break;

            case 3:
                Log.i(tag, msg, throwable);  //Log.INFO
                break;

            case 4:
                Log.w(tag, msg, throwable);  //Log.WARN
                break;

            case 5:
                Log.e(tag, msg, throwable);  //Log.ERROR
                break;

            case 6:
                Log.wtf(tag, msg, throwable); //Log.ASSERT
                break;

            default:
                break;
        }
    }


}
