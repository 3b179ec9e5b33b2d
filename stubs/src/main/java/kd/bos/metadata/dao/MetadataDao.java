/*
 * Stand-in for the platform's metadata reader. Form metadata are rows of "bos_formmeta" in the
 * host's store: id (the metadata id, as a bill type's bindbill gives it), number (the form key),
 * bizappid (its application) and modeltype (BillFormModel, BaseFormModel, ...); unknown ids give null.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "id", new QFilter[] {new QFilter("number", "=", number)});
        return meta == null ? null : meta.getString("id");
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "number,bizappid,modeltype",
                new QFilter[] {new QFilter("id", "=", id)});
        return meta == null ? null : new FormMetadata(meta.getString("number"), meta.getString("bizappid"), meta.getString("modeltype"));
    }
}
