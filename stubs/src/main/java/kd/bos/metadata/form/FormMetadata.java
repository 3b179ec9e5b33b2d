/*
 * Stand-in for the platform's form metadata: the form key, its application and model type.
 */
package kd.bos.metadata.form;

public class FormMetadata {

    private final String key;

    private final String bizappId;

    private final String modelType;

    public FormMetadata(String key, String bizappId, String modelType) {
        this.key = key;
        this.bizappId = bizappId;
        this.modelType = modelType;
    }

    public String getKey() {
        return key;
    }

    public String getBizappId() {
        return bizappId;
    }

    public String getModelType() {
        return modelType;
    }
}
