/*
 * Stand-in for the platform workflow's reject node: a node a rejection may return to.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFRejectNodesModel {

    private final String itemId;

    private final String name;

    public WFRejectNodesModel(String itemId, String name) {
        this.itemId = itemId;
        this.name = name;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }
}
