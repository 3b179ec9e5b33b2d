/*
 * Stand-in for a multi-select base-data field (or an attachment field, over bd_attachment) in the
 * platform's form metadata: its value is an entry of rows fbasedataid / fbasedataid_id.
 */
package kd.bos.entity.property;

public class MulBasedataProp extends BasedataProp {

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
