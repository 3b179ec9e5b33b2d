/*
 * Stand-in for the platform's attachment service: strips the version parameter of a stored
 * attachment path; the host's file service takes links as they are, so "encrypting" one leaves
 * it unchanged.
 */
package kd.bos.servicehelper;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static String removeUrlVersion(String url) {
        return url == null ? null : url.replaceAll("[?&]v=[^&]*$", "");
    }

    public static String getEncreptURL(String url) {
        return url;
    }
}
