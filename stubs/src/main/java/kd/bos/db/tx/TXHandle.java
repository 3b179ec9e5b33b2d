/*
 * Stand-in for the platform's transaction handle. The host's store has no transactions: a
 * rollback mark is kept so a host can read it, and closing does nothing more.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
