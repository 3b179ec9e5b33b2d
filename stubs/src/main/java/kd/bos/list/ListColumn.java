/*
 * Stand-in for the platform's list column: the field key it shows and whether it is pinned, as
 * the host made it.
 */
package kd.bos.list;

public class ListColumn implements IListColumn {

    private final String listFieldKey;

    private boolean fixed;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }
}
