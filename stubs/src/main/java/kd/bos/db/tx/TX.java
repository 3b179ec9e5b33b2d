/*
 * Stand-in for the platform's transactions: a new handle for each requiresNew.
 */
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
