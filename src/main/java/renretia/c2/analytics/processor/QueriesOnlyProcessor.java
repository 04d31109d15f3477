/*
 * Adds a hidden filter that keeps type equal to request to each query it changes, and returns that
 * same query object rather than a copy.
 */
package renretia.c2.analytics.processor;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

/**
 * Filters out signals that are not 'queries'
 */
public class QueriesOnlyProcessor extends QueryProcessor {

    @Override
    public Query change(Query payload) {

        Filter typeFilter = new Filter("type", "request");
        typeFilter.setHidden(true);

        payload.addFilter(typeFilter);

        return payload;

    }
}
