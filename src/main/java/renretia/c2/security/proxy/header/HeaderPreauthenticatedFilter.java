/*
 * Authenticates requests for Spring Security from a user-name header plus a session rebuilt from
 * the request's cookies. When both exist, the session is saved in a FusionSessionStore under that
 * name and the name becomes the principal. Otherwise null is returned and the request stays
 * unauthenticated.
 */
package renretia.c2.security.proxy.header;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

import renretia.RenreTiaApplication;
import renretia.fusion.api.session.FusionSession;
import renretia.fusion.api.session.FusionSessionStore;
import renretia.fusion.api.session.FusionSessionUtils;

public class HeaderPreauthenticatedFilter extends AbstractPreAuthenticatedProcessingFilter {

    private static final Logger logger = LoggerFactory.getLogger(HeaderPreauthenticatedFilter.class);
    public static final String USER_ID_HEADER = "fusion-user-name";

    private FusionSessionStore fusionSessionStore = null;

    public HeaderPreauthenticatedFilter() {
        // Makes the base filter compare the header's user with the current authentication and
        // re-authenticate when they differ.
        setCheckForPrincipalChanges(true);
    }

    protected Object getPreAuthenticatedPrincipal(final HttpServletRequest request) {
        final String userId = request.getHeader(USER_ID_HEADER);

        final FusionSessionStore fusionSessionStore = getFusionSessionStore();

        if (fusionSessionStore != null) {
            FusionSession fusionSession = FusionSessionUtils.fromCookies(userId, request.getCookies());

            // A missing header or cookie session yields no principal.
            if (fusionSession != null && userId != null) {
                fusionSessionStore.set(userId, fusionSession);
                logger.debug("Pre-authenticated principal {} with session ", userId);
                return userId;
            }

        }

        logger.debug("App is not authenticated by Pre-authenticated filter");
        return null;
    }

    private FusionSessionStore getFusionSessionStore() {
        if (this.fusionSessionStore != null) {
            return this.fusionSessionStore;
        }

        // This result is not cached, so the injector is asked again on each request unless a store
        // was set.
        return RenreTiaApplication.getInstance().getInjector().getInstance(FusionSessionStore.class);
    }

    protected void setFusionSessionStore(final FusionSessionStore fusionSessionStore) {
        this.fusionSessionStore = fusionSessionStore;
    }

    protected Object getPreAuthenticatedCredentials(final HttpServletRequest request) {
        // Reuses the principal lookup, so the session is rebuilt and stored a second time.
        return getPreAuthenticatedPrincipal(request);
    }
}
