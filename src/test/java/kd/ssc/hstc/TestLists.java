package kd.ssc.hstc;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;

/**
 * Opens list views the way a host does: a list of a bill form with its plug-in, the rows the user
 * selects on it, and the combo filter columns of its filter container.
 */
public final class TestLists {

    private TestLists() {
    }

    public static ListView open(AbstractListPlugin plugin, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        ListView view = new ListView(parameter);
        view.addPlugin(plugin);
        return view;
    }

    public static void select(ListView view, Object... pks) {
        view.setSelectedRows(selectedRows(pks));
    }

    public static ListSelectedRowCollection selectedRows(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }

    /**
     * The filter column of the field, offering the combo values.
     */
    public static <T extends FilterColumn> T combo(T column, String fieldName, String... values) {
        column.setFieldName(fieldName);
        for (String value : values) {
            items(column).add(new ComboItem(null, value));
        }
        return column;
    }

    public static List<String> values(FilterColumn column) {
        return items(column).stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    private static List<ComboItem> items(FilterColumn column) {
        return column instanceof CommonFilterColumn ? ((CommonFilterColumn) column).getComboItems()
            : ((SchemeFilterColumn) column).getComboItems();
    }
}
