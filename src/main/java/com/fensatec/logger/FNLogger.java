/*
 * Builds tagged loggers and sends each message to every registered output. getLogger takes its tag
 * from a class, a string or an object's simple class name, and the chained subTag, enabled and
 * level setters tune that one instance. Every level method calls the private log, which drops the
 * message when disabled or below the threshold, builds a tag like [FN][Tag][Sub] and passes it to
 * each output in a snapshot of the output list. That list is static, so all loggers share it, and
 * it starts with a logcat output.
 */
package com.fensatec.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FNLogger implements IFNLogger
{
    /**
     * Never null, because the constructor keeps this empty default when it is given null.
     */
    private String mTag = "";
    private String mSubTag = "";
    private boolean mIsEnabled = true;
    /**
     * Lowest level that log lets through, on the 1 (verbose) to 6 (fetal) scale; the default 3
     * passes info, warn, error and fetal and drops debug and verbose.
     */
    private int mLevel = 3;

    /**
     * Shared by all instances; it is synchronized so that addOutput and the copy in log can run on
     * different threads.
     */
    private static List<IFNLoggerOutput> smOutputList = Collections.synchronizedList(new ArrayList<IFNLoggerOutput>());
    private static final String STATIC_PREFIX = "[FN]";

    @NonNull
    public static IFNLogger getLogger(@Nullable Object obj)
    {
        String tag ="";

        // Example: getLogger(MainActivity.class) and getLogger(aMainActivity) both give the tag
        // MainActivity, while getLogger("Net") uses Net as it stands.
        if(obj == null)
        {
            tag = "";
        }
        else if(obj instanceof Class)
        {
            tag = ((Class) obj).getSimpleName();
        }
        else if(obj instanceof String)
        {
            tag = (String) obj;
        }
        else
        {
            tag = obj.getClass().getSimpleName();
        }

        return new FNLogger(tag);
    }

    public static void addOutput(IFNLoggerOutput output)
    {
        // A null output is ignored, and so is an output already in the list, which contains checks
        // with equals.
        if(output != null && !smOutputList.contains(output))
        {
            smOutputList.add(output);
        }
    }

    /**
     * Seeds the list, so every logger writes to logcat before any addOutput call.
     */
    static
    {
        smOutputList.add(new FNLogcatOutput());
    }


    private FNLogger(String tag)
    {
        if(tag != null)
        {
            this.mTag = tag;
        }
    }

    /**
     * Sets the second bracket in the output tag, or clears it on null; it returns this so the call
     * can be chained after getLogger.
     */
    @Override
    public IFNLogger subTag(String subTag)
    {
        if(subTag != null)
        {
            this.mSubTag = subTag;
        }
        else
        {
            this.mSubTag = "";
        }

        return this;
    }

    @Override
    public IFNLogger enabled(boolean enabled)
    {
        this.mIsEnabled = enabled;
        return this;
    }

    @Override
    public IFNLogger level(int level)
    {
        this.mLevel = level;
        return this;
    }

    @Override
    public void fetal(String msg, Throwable throwable)
    {
        log(6, this.mTag, msg, throwable);
    }

    @Override
    public void fetal(String msg)
    {
        fetal(msg, null);
    }

    @Override
    public void fetal(Throwable throwable)
    {
        // A null throwable logs an empty message; otherwise the message is its getMessage, which
        // may itself be null.
        fetal(throwable != null ? throwable.getMessage() : "", throwable);
    }

    @Override
    public void error(String msg, Throwable throwable)
    {
        log(5, this.mTag, msg, throwable);
    }

    @Override
    public void error(String msg)
    {
        error(msg, null);
    }

    @Override
    public void error(Throwable throwable)
    {
        error(throwable != null ? throwable.getMessage() : "", throwable);
    }


    @Override
    public void warn(String msg, Throwable throwable)
    {
        log(4, this.mTag, msg, throwable);
    }

    @Override
    public void warn(String msg)
    {
        warn(msg, null);
    }

    @Override
    public void warn(Throwable throwable)
    {
        warn(throwable != null ? throwable.getMessage() : "", throwable);
    }


    @Override
    public void info(String msg, Throwable throwable)
    {
        log(3, this.mTag, msg, throwable);
    }

    @Override
    public void info(String msg)
    {
        info(msg, null);
    }

    @Override
    public void info(Throwable throwable)
    {
        info(throwable != null ? throwable.getMessage() : "", throwable);
    }


    @Override
    public void debug(String msg, Throwable throwable)
    {
        log(2, this.mTag, msg, throwable);
    }

    @Override
    public void debug(String msg)
    {
        debug(msg, null);
    }

    @Override
    public void debug(Throwable throwable)
    {
        debug(throwable != null ? throwable.getMessage() : "", throwable);
    }



    @Override
    public void verbose(String msg, Throwable throwable)
    {
        log(1, this.mTag, msg, throwable);
    }

    @Override
    public void verbose(String msg)
    {
        verbose(msg, null);
    }

    @Override
    public void verbose(Throwable throwable)
    {
        verbose(throwable != null ? throwable.getMessage() : "", throwable);
    }

    private void log(int level, String tag, String msg, Throwable throwable)
    {
        // Example: at the default level 3, debug (2) fails 2 >= 3 and is dropped, while warn (4)
        // passes.
        if(this.mIsEnabled && level >= mLevel)
        {
            // A copy, made under the list's lock, so an addOutput on another thread during the loop
            // below changes nothing that it walks.
            Iterator<IFNLoggerOutput> it = new ArrayList<IFNLoggerOutput>(smOutputList).iterator();
            // With tag Net and subTag Auth, outTag becomes [FN][Net][Auth]; an empty subTag leaves
            // [FN][Net].
            StringBuilder sb = new StringBuilder(STATIC_PREFIX).append("[").append(tag).append("]");
            if(!TextUtils.isEmpty(mSubTag))
            {
                sb.append("[").append(mSubTag).append("]");
            }
            String outTag = sb.toString();
            while(it.hasNext())
            {
                IFNLoggerOutput out = it.next();
                if(out != null)
                {
                    // Each output is isolated: if one throws, its stack trace is printed and the
                    // rest still get the message.
                    try
                    {
                        out.log(level, outTag, msg, throwable);
                    }
                    catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
            }
        }
    }
}
