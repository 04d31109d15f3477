/*
 * When the chosen facet relates to queries or filters, restricts results to request signals that
 * carried a query. It does this by adding type=request and has_query=true, the flag that
 * QueryParameterisedSignalContentMapper writes.
 */
package renretia.c2.analytics.processor;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class AddStaticConstraintsToReportProcessor extends QueryProcessor {
    @Override
    public Query change(Query query) {
        if (query.getCustomParameters().hasParameter("chosenFacet")) {
            String facet = query.getCustomParameters().getParameterStringValue("chosenFacet");

            // The filters are skipped when a type filter already exists, so the caller's choice of
            // type is not contradicted.
            if ((facet.equals("query") || facet.equals("query_type") || facet.equals("filter") || facet.equals("filter_field"))
                    && !query.hasFiltersForField("type")) {
                query.addFilter(new Filter("type", "request"));
                query.addFilter(new Filter("has_query", "true"));
            }
        }
        return query;
    }
}
