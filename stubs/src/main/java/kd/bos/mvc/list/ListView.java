/*
 * Stand-in for the platform's list view: a form view that also holds the selected rows and the
 * focused row, as the host set them, and the bill form of its list show parameter. A refresh is
 * recorded in the actions.
 */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private Object focusRowPkId;

    public ListView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }

    @Override
    public String getBillFormId() {
        FormShowParameter parameter = getFormShowParameter();
        return parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
    }

    @Override
    public void refresh() {
        getActions().add("refresh");
    }
}
