// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api.session;

import javax.servlet.http.Cookie;

/**
 * Finds the Fusion session cookie, named "id", among a request's cookies.
 */
public class FusionSessionUtils {

    public static final String COOKIE_NAME = "id";

    /**
     * The user's session from the cookie, or null when there is none.
     */
    public static FusionSession fromCookies(String userId, Cookie[] cookies) {
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (COOKIE_NAME.equals(cookie.getName())) {
                    return new FusionSession(cookie.getValue());
                }
            }
        }
        return null;
    }
}
