/*
 * Stand-in for the platform's form metadata: the form key and its application.
 */
package kd.bos.metadata.form;

public class FormMetadata {

    private final String key;

    private final String bizappId;

    public FormMetadata(String key, String bizappId) {
        this.key = key;
        this.bizappId = bizappId;
    }

    public String getKey() {
        return key;
    }

    public String getBizappId() {
        return bizappId;
    }
}
