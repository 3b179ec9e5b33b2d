/*
 * Stand-in for the platform's URL service: download and preview links of an attachment path on
 * the host's file service.
 */
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    public static String getAttachmentFullUrl(String path) {
        return "/attachment/download.do?path=" + path;
    }

    public static String getAttachmentPreviewUrl(String path) {
        return "/attachment/preview.do?path=" + path;
    }
}
