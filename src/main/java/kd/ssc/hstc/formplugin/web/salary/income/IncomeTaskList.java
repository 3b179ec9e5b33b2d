/*
 * A list page over current income-proof tasks that pins the employee avatar and name columns, and
 * opens the issue-log list when a print-count link is clicked instead of following the link.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class IncomeTaskList extends IncomeTaskBaseList {
    private static final Log logger = LogFactory.getLog(IncomeTaskList.class);

    /**
     * 头像列
     */
    public static final String HEADSCULPTURE = "hcss_incomeproofhandle.employee.headsculpture";

    /**
     * 姓名列
     */
    public static final String NAME = "hcss_incomeproofhandle.employee.name";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Both column keys must exist in the list layout, because getListColumn is called on them
        // directly.
        args.getListColumn(HEADSCULPTURE).setFixed(true);
        args.getListColumn(NAME).setFixed(true);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        if ("hcss_incomeproofhandle_printnum".equals(colKey)) {
            // Cancelling the link event stops the default link behaviour, so only the issue-log
            // form opens.
            args.setCancel(true);
            ListShowParameter parameter = openIssueLogShowParameter("viewissuelog");
            if (parameter != null) {
                this.getView().showForm(parameter);
            }
        }
    }
}
