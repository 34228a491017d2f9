/*
 * Sends log calls to android.util.Log only when debug mode is on, tagging each line with the
 * calling class and prefixing the calling method name. Each public method finds its caller two
 * stack frames up, so it must call getClassName and getFunctionName directly. The flag is copied
 * from DebugMode2 once, when this class first loads, so DebugMode2.update must run before any
 * DebugLog use or logging stays off.
 */
package com.renvanix.sunnycomb.debug;

import android.os.Debug;
import android.util.Log;

public class DebugLog {

    /*
     * デバッグログ有効
     */
    private final static boolean debug = DebugMode2.isDebug();

    /*
     * トレースする呼び出し元のレベル
     */
    private static final int TRACE_CALLER_COUNT = 2;


    /*
     * Log.vのオーバーライド
     */
    public static void v(String format, Object... args) {
        if (debug) {
            // Formatting happens inside the check, so disabled logging skips String.format; called
            // from onCreate, v("%d items", 3) logs "onCreate, 3 items".
            Log.v(getClassName(), getFunctionName() + ", " + nonNull(String.format(format, args)));
        }
    }

    /*
     * Log.vのオーバーライド
     */
    public static void v(String str) {
        if (debug) {
            // A call with a single string picks this overload, so a '%' in it is logged as is, not
            // parsed as a format.
            Log.v(getClassName(), getFunctionName() + ", " + nonNull(str));
        }
    }

    /*
     * Log.dのオーバーライド
     */
    public static void d(String format, Object... args) {
        if (debug) {
            Log.d(getClassName(), getFunctionName() + ", " + nonNull(String.format(format, args)));
        }
    }

    /*
     * Log.dのオーバーライド
     */
    public static void d(String str) {
        if (debug) {
            Log.d(getClassName(), getFunctionName() + ", " + nonNull(str));
        }
    }


    /*
     * Log.iのオーバーライド
     */
    public static void i(String format, Object... args) {
        if (debug) {
            Log.i(getClassName(), getFunctionName() + ", " + nonNull(String.format(format, args)));
        }
    }

    /*
     * Log.iのオーバーライド
     */
    public static void i(String str) {
        if (debug) {
            Log.i(getClassName(), getFunctionName() + ", " + nonNull(str));
        }
    }


    /*
     * Log.wのオーバーライド
     */
    public static void w(String format, Object... args) {
        if (debug) {
            Log.w(getClassName(), getFunctionName() + ", " + nonNull(String.format(format, args)));
        }
    }

    /*
     * Log.wのオーバーライド
     */
    public static void w(String str) {
        if (debug) {
            Log.w(getClassName(), getFunctionName() + ", " + nonNull(str));
        }
    }

    /*
     * Log.wのオーバーライド
     */
    public static void w(String str, Throwable outThable) {
        if (debug) {
            // The throwable goes to Log.w, which adds its stack trace to the entry.
            Log.w(getClassName(), getFunctionName() + ", " + nonNull(str), outThable);
        }
    }

    /*
     * Log.eのオーバーライド
     */
    public static void e(String format, Object... args) {
        if (debug) {
            Log.e(getClassName(), getFunctionName() + ", " + nonNull(String.format(format, args)));
        }
    }

    /*
     * Log.e
     */
    public static void e(String str) {
        if (debug) {
            Log.e(getClassName(), getFunctionName() + ", " + nonNull(str));
        }
    }

    /*
     * Log.e
     */
    public static void e(String str, Throwable outThable) {
        if (debug) {
            Log.e(getClassName(), getFunctionName() + ", " + nonNull(str), outThable);
        }
    }

    /*
     * String Null回避
     */
    private static String nonNull(String str) {
        // Null messages show as "(null)" in the log line.
        return (null == str) ? "(null)" : str;
    }

    /*
     * サマリーヒープ情報出力
     */
    public static final void heap(String tag) {
        if (debug) {
            // Byte counts are integer-divided by 1024, so 1,536,000 bytes prints as 1500kb and any
            // remainder is dropped.
            String str = "heap : Free=" + Long.toString(Debug.getNativeHeapFreeSize() / 1024) + "kb"
                    + ", Allocated=" + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) + "kb"
                    + ", Size=" + Long.toString(Debug.getNativeHeapSize() / 1024) + "kb";
            // The caller supplies the tag here, and no method name is added.
            Log.v(tag, str);
        }
    }

    /*
    * 呼び出し元のクラス名を取得
    */
    private static String getClassName()  {
        String className = "";
        try {
            // Frame 0 is this method, frame 1 the DebugLog method that called it, and frame 2 its
            // caller; if the stack is too short the exception is caught and the name stays empty.
            className = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getClassName();
        } catch (Exception t) {
            // nop
        }
        return className;
    }

    /*
    * 呼び出し元のメソッド名を取得
    */
    private static String getFunctionName()  {
        String functionName = "";
        try {
            // Uses the same frame rule as getClassName, but takes the method name.
            functionName = new Throwable().getStackTrace()[TRACE_CALLER_COUNT].getMethodName();
        } catch (Exception t) {
            // nop
        }
        return functionName;
    }
}
