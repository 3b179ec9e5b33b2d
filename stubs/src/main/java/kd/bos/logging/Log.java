/*
 * Stand-in for the platform's logger; LogFactory hands out one that writes to standard error.
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void debug(String message, Object... args);

    void error(String message, Throwable throwable);

    void error(String message, Object... args);

    void error(Throwable throwable);

    boolean isDebugEnabled();
}
