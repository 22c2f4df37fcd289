package util;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Static entry point for tracing and design-by-contract checks; the work is done by the
 * implementation (DebugImpl) behind it.
 */
public abstract class Debug {

    /**
     * The console streams as they were before the implementation copies them into the trace.
     */
    public static final PrintStream systemOut = System.out;
    public static final PrintStream systemErr = System.err;

    /**
     * Declared after systemOut and systemErr because static fields initialize in textual order.
     * Those two therefore hold the console streams before DebugImpl's constructor runs. Every
     * static method below forwards to this one instance.
     */
    private static final Debug _impl = new DebugImpl();

    /**
     * There is one abstract method per static entry point. The static method of the same name
     * without the underscore calls it on _impl.
     */
    public abstract void _TRACE(Object msg);
    public abstract void _TRACE(String key, Object msg);
    public abstract void _DUMP(Throwable exception);
    public abstract void _DUMP(String key, Throwable exception);
    public abstract boolean _traceEnabled(String key);
    public abstract void _setTraceKey(String key, String value);
    public abstract Vector _getKeys();
    public abstract String _getHost();
    public abstract int _getPort();
    public abstract void _require(String message, boolean expression);
    public abstract void _ensure(String message, boolean expression);
    public abstract int _waitForInput(String prompt);

    /** traces under the default key */
    public static void TRACE(Object msg) { _impl._TRACE(msg); }

    public static void TRACE(String key, Object msg) { _impl._TRACE(key, msg); }

    public static void DUMP(Throwable exception) { _impl._DUMP(exception); }

    public static void DUMP(String key, Throwable exception) { _impl._DUMP(key, exception); }

    public static boolean traceEnabled(String key) { return _impl._traceEnabled(key); }

    /** sets a trace key to "on", "off" or "deferred" */
    public static void setTraceKey(String key, String value) { _impl._setTraceKey(key, value); }

    /** @return the trace keys as "key = value" lines */
    public static Vector getKeys() { return _impl._getKeys(); }

    public static String getHost() { return _impl._getHost(); }

    public static int getPort() { return _impl._getPort(); }

    /** throws an Error when a precondition does not hold */
    public static void require(String message, boolean expression) { _impl._require(message, expression); }

    /** throws an Error when a postcondition does not hold */
    public static void ensure(String message, boolean expression) { _impl._ensure(message, expression); }

    /** waits until one of the prompt's characters is typed on System.in */
    public static int waitForInput(String prompt) { return _impl._waitForInput(prompt); }
}
