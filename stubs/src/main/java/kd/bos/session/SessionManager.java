/*
 * Stand-in for the platform's session manager: the anti-forgery token of a session is derived from
 * its id; no session, no token.
 */
package kd.bos.session;

public final class SessionManager {

    private SessionManager() {
    }

    public static String getCSRFTokenValue(String globalSessionId) {
        return globalSessionId == null ? null : "csrf-" + globalSessionId;
    }
}
