// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.event;

import renretia.model.Query;

/**
 * Posted on the host's event bus for every search.
 */
public class QueryEvent {

    private final Query query;

    public QueryEvent(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }
}
