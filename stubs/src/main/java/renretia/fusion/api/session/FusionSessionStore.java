// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api.session;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Fusion session of each user.
 */
@Singleton
public class FusionSessionStore {

    private final Map<String, FusionSession> sessions = new ConcurrentHashMap<>();

    public void set(String userId, FusionSession session) {
        sessions.put(userId, session);
    }

    public FusionSession get(String userId) {
        return sessions.get(userId);
    }
}
