// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api.auth;

import com.google.inject.Inject;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;

import renretia.fusion.api.session.FusionSession;
import renretia.fusion.api.session.FusionSessionStore;
import renretia.fusion.api.session.FusionSessionUtils;
import renretia.model.auth.User;
import renretia.security.SecurityProvider;

/**
 * Sends a request to Fusion in the current user's Fusion session, when there is one.
 */
public class AuthorisationRouter {

    @Inject
    private SecurityProvider securityProvider;

    @Inject
    private FusionSessionStore fusionSessionStore;

    public void authoriseRequest(HttpUriRequest request, HttpClientContext context) throws AuthenticationException {
        User user = securityProvider.getUser();
        FusionSession session = user != null ? fusionSessionStore.get(user.getId()) : null;
        if (session != null) {
            request.addHeader("Cookie", FusionSessionUtils.COOKIE_NAME + "=" + session.getId());
        }
    }
}
