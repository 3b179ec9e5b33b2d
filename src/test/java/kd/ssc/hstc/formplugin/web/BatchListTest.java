/*
 * Checks how the parttime and transfer batch list plug-ins fill headcount cells on a page of task
 * rows, for the processing and the completed pool. The test stands in for the host: page runs
 * beforePackageData once for the whole page, then packageData for each row and column, and reads
 * back each cell's format value. Each row carries only its id, so the plug-in has to look up the
 * task, or the history row, to find its bill id (billlongid) and match it to the bills' batchid.
 */
package kd.ssc.hstc.formplugin.web;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.formplugin.web.parttime.ParttimeBillBatchList;
import kd.ssc.hstc.formplugin.web.transfer.TransferBillBatchList;

class BatchListTest {

    @BeforeEach
    void setUp() {
        TestRows.reset();
        // Task 1 is pending with bill 5. History row 3 is a finished task that came from task 2,
        // with bill 6. History row 4 came from task 9, with bill 7.
        save("task_task", "id", 1L, "billlongid", 5L);
        save("task_taskhistory", "id", 3L, "billlongid", 6L, "sourcetaskid", 2L);
        save("task_taskhistory", "id", 4L, "billlongid", 7L, "sourcetaskid", 9L);
        // Batch 5 has two parttime bills, only one of them in state C. Batch 6 has two transfer
        // bills.
        save("hdm_parttimeapplybill", "batchid", 5L, "billstatus", "C");
        save("hdm_parttimeapplybill", "batchid", 5L, "billstatus", "A");
        save("hdm_transferapply", "batchid", 6L);
        save("hdm_transferapply", "batchid", 6L);
    }

    /**
     * Packages a page of the given task rows as the host would; gives each row's cells of the
     * columns, "-" where the plug-in set no value.
     */
    private static List<String> page(AbstractListPlugin plugin, boolean completed, String columns, long... ids) {
        // The plug-in learns the pool only from this custom param. open gets no bill form id, so
        // none of the expected cells depends on one.
        open(plugin, null).getFormShowParameter().setCustomParam("showpooltype", completed ? "completed" : "processing");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (long id : ids) {
            rows.add(ref("task_task", "id", id));
        }
        // The whole page reaches the plug-in before any cell is packaged, which lets it look up
        // every row's bill in one pass.
        plugin.beforePackageData(new BeforePackageDataEvent(rows));
        List<String> cells = new ArrayList<>();
        for (DynamicObject row : rows) {
            StringBuilder cell = new StringBuilder();
            for (String column : columns.split(",")) {
                PackageDataEvent event = new PackageDataEvent(column, row);
                plugin.packageData(event);
                // The cells of one row are joined with "/", and a null format value is written as
                // "-". So "2/1/-" means two cells were set and billno was left unset.
                cell.append(cell.length() == 0 ? "" : "/").append(event.getFormatValue() == null ? "-" : event.getFormatValue());
            }
            cells.add(cell.toString());
        }
        return cells;
    }

    @Test
    void batchListsFillHeadcountsFromTheTransferServiceAndZeroForRowsWithout() {
        // Row 1's bill 5 has two parttime bills, one in state C, giving 2/1. Row 2 is not in
        // task_task; it resolves through history 3's sourcetaskid to bill 6, which has no parttime
        // bills, so 0/0.
        assertEquals("[2/1/-, 0/0/-]",
            page(new ParttimeBillBatchList(), false, "parttimenumber,parttimednumber,billno", 1L, 2L).toString());
        // Processing row 1 maps to bill 5, which has no transfer bills, so 0. Row 2 is found as
        // history 3's source task and counts the two transfer bills of batch 6.
        assertEquals("[0, 2]", page(new TransferBillBatchList(), false, "transfernumber", 1L, 2L).toString());
        // Completed rows are history ids: 3 has bill 6 with two transfer bills, and 4 has bill 7
        // with none, which gives 0.
        assertEquals("[2, 0]", page(new TransferBillBatchList(), true, "transfernumber", 3L, 4L).toString());
    }

    @Test
    void batchListsLeaveCellsBlankWithoutBillsOrCounts() {
        // An empty page yields no cells.
        assertEquals("[]", page(new TransferBillBatchList(), false, "transfernumber").toString());
        // Task 8 is neither a task nor any history row's source, so its cell stays unset instead
        // of 0.
        assertEquals("[-]", page(new TransferBillBatchList(), false, "transfernumber", 8L).toString());
        // Completed history 4 points at bill 7, which has no parttime bills, and both cells stay
        // unset.
        assertEquals("[-/-]", page(new ParttimeBillBatchList(), true, "parttimenumber,parttimednumber", 4L).toString());
    }
}
