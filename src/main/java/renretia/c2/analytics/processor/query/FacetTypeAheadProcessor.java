/*
 * Builds a facet suggestion query from a clone of the incoming query. Results are disabled, the
 * facets named by the facets parameter are enabled, and only facet values that start with the
 * user's text are requested, limited to the show parameter or to 3.
 */
package renretia.c2.analytics.processor.query;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.processor.QueryProcessor;
import renretia.search.QueryFactory;

public class FacetTypeAheadProcessor extends QueryProcessor {

    public static final String PARAMETER_FACET = "facets";
    public static final String PARAMETER_SHOW = "show";

    private static final Logger logger = LoggerFactory.getLogger(FacetTypeAheadProcessor.class);

    @Inject
    protected QueryFactory queryFactory;

    @Override
    public Query change(Query payload) {

        String facets = getParameterStringValue(PARAMETER_FACET);

        // Working on a clone leaves the incoming payload's settings unchanged.
        Query query = queryFactory.clone(payload);

        query.setResultsPerPage(0);
        query.setMaxResults(0);

        query.setFacets(facets);
        query.setFacetsEnabled(true);

        query.addCustomParameter("facet.limit", (!hasParameter(PARAMETER_SHOW) ? "3" : getParameterStringValue(PARAMETER_SHOW)));
        query.addCustomParameter("facet.prefix", queryPrefix(payload.getValue().getActualAsString()));

        return query;

    }

    /**
     * Strips one trailing '*', so "lon*" and "lon" both give the prefix "lon"; null or empty text
     * gives an empty prefix.
     */
    private String queryPrefix(String q) {

        if (q == null || q.length() == 0) {
            return "";
        }

        // assume anyone appending a '*' to their query is expecting suggestions starting with...
        if (q.charAt(q.length() - 1) == '*') {
            return q.substring(0, q.length() - 1);
        }

        return q;
    }

}
