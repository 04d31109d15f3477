/*
 * Maps a signal to Content in the same way as the base mapper, then adds query markers. When the
 * signal decodes to a non-blank query and has a user_id, the content gets a query_id and
 * has_query=true. In every other case it gets only has_query=false.
 */
package renretia.c2.analytics.content;

import com.google.inject.Inject;

import java.io.Serializable;

import renretia.activity.signals.QuerySignalEncoder;
import renretia.activity.signals.Signal;
import renretia.c2.utils.IdGenerator;
import renretia.model.Content;
import renretia.model.Field;
import renretia.model.Query;

/**
 * Similar to SignalContentMapper but adds a query_id to signals
 */
public class QueryParameterisedSignalContentMapper extends SignalContentMapper {

    @Inject
    protected IdGenerator generator;

    @Override
    public Content map(Signal signal) {

        Content content = super.map(signal);

        Query query = QuerySignalEncoder.decode(signal);

        // A query_id needs all three conditions: a decodable query, a non-blank query and a
        // non-null user_id. If any one fails, only has_query=false is added.
        if (query != null && !query.isBlank() && signal.get("user_id") != null) {
            // The id is derived from the query and user together, so the same query text from
            // different users is passed to the generator as a different context.
            QueryContext context = new QueryContext(query, signal.getAsString("user_id"));
            String queryId = getId(context);
            logger.trace("Adding new query ID {}", queryId);
            content.addField(new Field("query_id", new Serializable[]{queryId}));
            content.addField(new Field("has_query", new Serializable[]{true}));
        } else {
            content.addField(new Field("has_query", new Serializable[]{false}));
        }

        return content;
    }

    /**
     * This protected hook is the single place the id is obtained, so a subclass can change how it
     * is derived.
     */
    protected String getId(QueryContext context) {
        return generator.get(context);
    }
}
