/*
 * Stand-in for the platform's operation context: the one current context, which the plug-ins
 * only hand on to the thread executor.
 */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
