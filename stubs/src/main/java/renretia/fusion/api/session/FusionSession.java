// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api.session;

/**
 * A user's Fusion session: the value of its session cookie.
 */
public class FusionSession {

    private final String userId;
    private final String id;

    public FusionSession(String userId, String id) {
        this.userId = userId;
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }
}
