/*
 * Stand-in for the platform's list column interface, as a list plug-in sees it.
 */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);
}
