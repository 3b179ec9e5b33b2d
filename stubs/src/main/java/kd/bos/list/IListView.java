/*
 * Stand-in for the platform's list view interface: a form view with a bill form, a selection, a
 * focused row and a refresh.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    void refresh();
}
