/*
 * Stand-in for the platform's resource manager: there are no language packs here, so a resource
 * string is its given default text.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
