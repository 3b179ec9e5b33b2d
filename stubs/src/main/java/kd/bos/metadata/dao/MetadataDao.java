/*
 * Stand-in for the platform's metadata reader. Form metadata are rows of "bos_formmeta" in the
 * host's store: metaid (the platform's text id), number (the form key), bizappid (its
 * application) and modeltype (BillFormModel, BaseFormModel, ...); unknown ids give null.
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
        DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "metaid", new QFilter[] {new QFilter("number", "=", number)});
        return meta == null ? null : meta.getString("metaid");
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "number,bizappid,modeltype",
                new QFilter[] {new QFilter("metaid", "=", id)});
        return meta == null ? null : new FormMetadata(meta.getString("number"), meta.getString("bizappid"), meta.getString("modeltype"));
    }
}
