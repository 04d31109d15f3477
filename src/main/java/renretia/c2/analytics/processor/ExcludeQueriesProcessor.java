/*
 * Adds an excluding type=request filter to every query, so request signals are left out of the
 * results.
 */
package renretia.c2.analytics.processor;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class ExcludeQueriesProcessor extends QueryProcessor {

    @Override
    public Query change(Query payload) {

        Filter typeFilter = new Filter("type", "request");
        typeFilter.setExclude(true);
        payload.addFilter(typeFilter);

        return payload;
    }
}
