// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api.session;

/**
 * A user's Fusion session: the value of its session cookie.
 */
public class FusionSession {

    private final String id;

    public FusionSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
