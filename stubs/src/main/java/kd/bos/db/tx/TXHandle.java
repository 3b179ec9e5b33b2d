/*
 * Stand-in for the platform's transaction handle. The host's store has no transactions, so marking
 * a rollback and closing do nothing.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
