/*
 * Stand-in for the platform's attachment field service: the temporary attachments uploaded on a
 * page (bos_tempattachment rows with its pageid) become attachments (bd_attachment rows).
 */
package kd.bos.servicehelper.attachment;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public final class AttachmentFieldServiceHelper {

    private AttachmentFieldServiceHelper() {
    }

    public static void saveTempAttachments(String pageId) {
        for (DynamicObject temp : DataStore.find("bos_tempattachment", new QFilter("pageid", "=", pageId).toArray(), null, -1)) {
            DynamicObject attachment = new DynamicObject(new DynamicObjectType("bd_attachment"));
            attachment.set("id", temp.get("attid"));
            attachment.set("name", temp.get("name"));
            attachment.set("size", temp.get("size"));
            attachment.set("url", temp.get("url"));
            DataStore.save(attachment);
            DataStore.delete("bos_tempattachment", new Object[] {temp.get("id")});
        }
    }
}
