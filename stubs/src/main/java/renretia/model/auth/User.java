// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model.auth;

/**
 * A signed-in user.
 */
public class User {

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
