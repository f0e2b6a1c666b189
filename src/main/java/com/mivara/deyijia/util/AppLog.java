/*
 * Routes tagged log messages at six levels either to a pluggable LogPrinter or, when none is set,
 * to android.util.Log. Each public method first checks its level's static enable flag, then builds
 * a tag from the stack frame of whoever called it, so the tag names the calling class, method and
 * line. All configuration is public static state shared by the whole process: the per-level flags,
 * tagPrefix and printer, which callers assign directly.
 */
package com.mivara.deyijia.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志记录类，对android日志类进行封装
 */
public class AppLog {

    /**
     * 检查日志输出情况
     **/
    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean wtfEnabled = true;

    //日志最终输出类
    public interface LogPrinter {
        void debug(String tag, String msg);

        void debug(String tag, String msg, Throwable tr);

        void debug(String tag, Throwable tr);

        void error(String tag, String msg);

        void error(String tag, String msg, Throwable tr);

        void info(String tag, String msg);

        void info(String tag, String msg, Throwable tr);

        void verbose(String tag, String msg);

        void verbose(String tag, String msg, Throwable tr);

        void warn(String tag, String msg);

        void warn(String tag, String msg, Throwable tr);

        void wtf(String tag, String msg);

        void wtf(String tag, String msg, Throwable tr);

        void wtf(String tag, Throwable tr);
    }

    /**
     * Prepended with a colon to every tag when non-empty; left empty, tags carry only the caller
     * location.
     */
    public static String tagPrefix = "";

    /**
     * When non-null, replaces android.util.Log for every level; it is read on each call, so
     * assigning it takes effect from the next message on.
     */
    public static LogPrinter printer;

    private AppLog() {
    }

    /**
     * Every public logging method follows this shape: return early if the level is off, so
     * disabled levels skip the stack walk, then format the tag and hand it to the printer or to
     * Log.
     */
    public static void debug(String msg) {
        if (!debugEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg, Throwable tr) {
        if (!debugEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.debug(tag, msg, tr);
        } else {
            Log.d(tag, msg, tr);
        }
    }

    public static void error(String msg) {
        if (!errorEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }


    public static void error(String msg, Throwable tr) {
        if (!errorEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.error(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }

    private static String formatTag(StackTraceElement element) {
        String clsName = element.getClassName();
        String enclosingMethod = String.format("%s.%s(L:%d)", clsName.substring(clsName.lastIndexOf(".") + 1), element.getMethodName(), element.getLineNumber());
        return TextUtils.isEmpty(tagPrefix) ? enclosingMethod : tagPrefix + ":" + enclosingMethod;
    }

    /**
     * Index 4 skips the frames of the stack-trace lookup itself, this method and the public AppLog
     * method, landing on that method's caller. It only gives the right frame when called straight
     * from one of the level methods here; calling it from elsewhere or through another wrapper
     * shifts the result by one frame per extra level.
     */
    public static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    public static void info(String msg) {
        if (!infoEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }


    public static void info(String msg, Throwable tr) {
        if (!infoEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.info(tag, msg, tr);
        } else {
            Log.i(tag, msg, tr);
        }
    }

    public static void verbose(String msg) {
        if (!verboseEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.verbose(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String msg, Throwable tr) {
        if (!verboseEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.verbose(tag, msg, tr);
        } else {
            Log.v(tag, msg, tr);
        }
    }

    public static void warn(String msg) {
        if (!warnEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void warn(String msg, Throwable tr) {
        if (!warnEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.warn(tag, msg, tr);
        } else {
            Log.w(tag, msg, tr);
        }
    }
    public static void warn(Throwable tr) {
        if (!warnEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.debug(tag, tr);
        } else {
            Log.w(tag, tr);
        }
    }
    /**
     * wtf messages have their own flag, so turning off the other levels does not silence them.
     */
    public static void wtf(String msg) {
        if (!wtfEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.wtf(tag, msg);
        } else {
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (!wtfEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.wtf(tag, msg, tr);
        } else {
            Log.wtf(tag, msg, tr);
        }
    }

    public static void wtf(Throwable tr) {
        if (!wtfEnabled) return;
        String tag = formatTag(getCallerElement());
        if (printer != null) {
            printer.wtf(tag, tr);
        } else {
            Log.wtf(tag, tr);
        }
    }
}
