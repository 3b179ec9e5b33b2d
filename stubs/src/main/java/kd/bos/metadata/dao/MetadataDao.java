/*
 * Stand-in for the platform's metadata reader. Form metadata are rows of "bos_formmeta" in the
 * host's store: metaid (the platform's text id), number (the form key) and bizappid (its
 * application); unknown ids give null.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class MetadataDao {

    private MetadataDao() {
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "number,bizappid",
                new QFilter[] {new QFilter("metaid", "=", id)});
        return meta == null ? null : new FormMetadata(meta.getString("number"), meta.getString("bizappid"));
    }
}
