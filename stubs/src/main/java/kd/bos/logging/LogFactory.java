/*
 * Stand-in for the platform's log factory: each log writes "LEVEL name - message" to standard
 * error, filling the {} placeholders in order. Debug lines are written when the system property
 * log.debug is true.
 */
package kd.bos.logging;

/**
 * Prints to standard error instead of the platform's configured logging; debug follows only the
 * log.debug system property.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getSimpleName());
    }

    private static final class StdErrLog implements Log {

        private final String name;

        private StdErrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void debug(String message, Object... args) {
            if (isDebugEnabled()) {
                write("DEBUG", message, args);
            }
        }

        @Override
        public void error(String message, Throwable throwable) {
            // Prints only the throwable's text; the platform's logger records its stack trace.
            write("ERROR", message + " " + throwable);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        @Override
        public void error(Throwable throwable) {
            write("ERROR", String.valueOf(throwable));
        }

        @Override
        public boolean isDebugEnabled() {
            return Boolean.getBoolean("log.debug");
        }

        private void write(String level, String message, Object... args) {
            StringBuilder text = new StringBuilder(String.valueOf(message));
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    text.append(' ').append(arg);
                } else {
                    text.replace(at, at + 2, String.valueOf(arg));
                }
            }
            System.err.println(level + " " + name + " - " + text);
        }
    }
}
