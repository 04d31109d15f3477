/*
 * Key that pairs a Query with a user id. equals and hashCode use both fields through
 * Objects.equals and Objects.hash, so equal queries from the same user make one map key, and a
 * null user matches only a null user. Query equality rests on Query's own equals.
 */
package renretia.c2.analytics.content;

import java.io.Serializable;
import java.util.Objects;

import renretia.model.Query;

/**
 * The key of a query id: the same query by the same user gives the same key.
 */
public class QueryContext implements Serializable {

    private final Query query;

    private final String userId;

    public QueryContext(Query query, String userId) {
        this.query = query;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryContext that = (QueryContext) o;
        return Objects.equals(query, that.query) && Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(query, userId);
    }
}
