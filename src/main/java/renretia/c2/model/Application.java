/*
 * Pairs an app id with its list of Collection objects. The list reference is stored and returned
 * as given, so the caller and every reader share the same list.
 */
package renretia.c2.model;

import java.util.List;

/**
 * A Fusion app with its collections.
 */
public class Application {

    private final String id;

    private final List<Collection> collections;

    public Application(String id, List<Collection> collections) {
        this.id = id;
        this.collections = collections;
    }

    public String getId() {
        return id;
    }

    public List<Collection> getCollections() {
        return collections;
    }
}
