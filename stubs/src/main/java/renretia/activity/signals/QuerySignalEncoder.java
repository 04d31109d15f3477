// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.activity.signals;

import java.util.Collection;
import java.util.Collections;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;

/**
 * Reads the query of a request signal: its "query" text and its "filter" entries, each a filter
 * encoded as field:value (split at the first ':').
 */
public class QuerySignalEncoder {

    /**
     * The signal's query, or null when it has neither text nor filters.
     */
    public static Query decode(Signal signal) {
        Object text = signal.get("query");
        Object filters = signal.get("filter");
        if (text == null && filters == null) {
            return null;
        }
        Query query = new Query();
        if (text != null) {
            query.setValue(new Value(text.toString()));
        }
        if (filters != null) {
            for (Object encoded : filters instanceof Collection ? (Collection<?>) filters : Collections.singleton(filters)) {
                Filter filter = decode(encoded.toString());
                if (filter != null) {
                    query.addFilter(filter);
                }
            }
        }
        return query;
    }

    /**
     * The filter encoded in the text, or null when it is not one.
     */
    public static Filter decode(String encoded) {
        int colon = encoded != null ? encoded.indexOf(':') : -1;
        return colon > 0 ? new Filter(encoded.substring(0, colon), encoded.substring(colon + 1)) : null;
    }
}
