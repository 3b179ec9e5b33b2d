/*
 * Stand-in for the platform's base exception, unchecked as the plug-ins rethrow it from methods
 * that declare nothing.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
