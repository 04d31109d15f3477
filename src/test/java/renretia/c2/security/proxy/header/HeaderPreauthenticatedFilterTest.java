/*
 * Checks that HeaderPreauthenticatedFilter takes the principal from the request header rather than
 * from the user already in the security context, and records that principal in the
 * FusionSessionStore.
 */
package renretia.c2.security.proxy.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

import renretia.fusion.api.session.FusionSessionStore;

public class HeaderPreauthenticatedFilterTest {

    @After
    public void signOut() {
        // SecurityContextHolder keeps the context per thread by default, so alice would otherwise
        // stay signed in for later tests on this thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void theHeaderNamesThePrincipalEvenWhileAnotherUserIsSignedIn() {
        SecurityContextHolder.getContext().setAuthentication(
                new PreAuthenticatedAuthenticationToken("alice", "alice", Collections.emptyList()));
        // Every getHeader call returns bob whatever the header name, and every other method
        // returns one cookie named id. A method with another return type would fail with
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getHeader")
                        ? "bob" : new Cookie[]{new Cookie("id", "session-of-bob")});
        FusionSessionStore store = new FusionSessionStore();
        HeaderPreauthenticatedFilter filter = new HeaderPreauthenticatedFilter();
        filter.setFusionSessionStore(store);

        assertEquals("bob", filter.getPreAuthenticatedPrincipal(request));
        assertNotNull(store.get("bob"));
    }
}
