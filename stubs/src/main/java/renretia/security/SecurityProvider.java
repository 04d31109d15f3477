// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.security;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import renretia.model.auth.User;

/**
 * The signed-in user of the current request, from Spring Security.
 */
public class SecurityProvider {

    public User getUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication != null && authentication.isAuthenticated()
                && !(authentication instanceof AnonymousAuthenticationToken) ? new User(authentication.getName()) : null;
    }
}
