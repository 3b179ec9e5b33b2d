/*
 * Stand-in for the platform's attachment of an approval record: its id and download link; name,
 * size and preview link are accepted for display.
 */
package kd.bos.workflow.component.approvalrecord;

public class ApprovalAttachmentInfo {

    private String id;

    private String downloadUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
    }

    public void setFileSize(int fileSize) {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPreviewUrl(String previewUrl) {
    }
}
