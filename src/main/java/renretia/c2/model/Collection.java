/*
 * Names a collection by its own id together with the id of the app it belongs to. equals and
 * hashCode use both, so two collections with the same id under different apps are distinct keys in
 * sets and maps.
 */
package renretia.c2.model;

import java.util.Objects;

/**
 * A Fusion collection of an app.
 */
public class Collection {

    private final String id;

    private final String appId;

    public Collection(String id, String appId) {
        this.id = id;
        this.appId = appId;
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Collection that = (Collection) o;
        return Objects.equals(id, that.id) && Objects.equals(appId, that.appId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, appId);
    }
}
