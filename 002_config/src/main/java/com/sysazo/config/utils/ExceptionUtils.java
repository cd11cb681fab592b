/*
 * Provides static helpers that walk the getCause chain of a throwable.
 */
package com.sysazo.config.utils;

public class ExceptionUtils {

    /**
     * Returns the last throwable in the cause chain, or e itself when it has no cause: for A
     * caused by B caused by C it returns C. A null e gives null.
     */
    public static Throwable getRootThrowable(Throwable e) {
        if (e == null) {
            return null;
        } else {
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause.getCause() != null) {
                    cause = cause.getCause();
                } else {
                    return cause;
                }
            }
            return e;
        }
    }

    /**
     * Returns e, or the first cause from the outermost inward that is an instance of clazz, or
     * null if none is. With A caused by B caused by C and only B matching, B is returned.
     */
    public static Exception getCauseWithSpecifiedType(Throwable e, Class<? extends Exception> clazz) {
        if (clazz.isInstance(e)) {
            return (Exception) e;
        } else {
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause.getCause() != null) {
                    if (!clazz.isInstance(cause)) {
                        cause = cause.getCause();
                        continue;
                    }
                }
                if (clazz.isInstance(cause)) {
                    return (Exception) cause;
                } else {
                    break;
                }
            }
            return null;
        }
    }

}
