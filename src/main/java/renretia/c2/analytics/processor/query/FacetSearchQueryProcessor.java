/*
 * Turns a query that carries a search_facet custom parameter into a facet-only request. Its custom
 * parameters are reset to that one parameter, results and fields are turned off, and each listed
 * facet gets a paging window and a cardinality stats request. The original results-per-page value
 * is stored in org_rpp so that it can be read back later. Queries without search_facet are
 * returned unchanged.
 */
package renretia.c2.analytics.processor.query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class FacetSearchQueryProcessor extends QueryProcessor {

    public static final String PARAMETER_FACET = "search_facet";
    public static final String PARAMETER_RPP = "org_rpp";

    private static final Logger logger = LoggerFactory.getLogger(FacetSearchQueryProcessor.class);

    @Override
    public Query change(Query query) {

        String facetIds = query.getCustomParameters().getParameterStringValue(PARAMETER_FACET);

        if (facetIds != null) {

            // replace all parameters with this new facet search custom parameter
            query.getCustomParameters().clear();
            query.getCustomParameters().addParameterValue(PARAMETER_FACET, facetIds);

            // Offset and rpp are read before results per page is set to 0, and each facet's window
            // reuses them: offset 20 with rpp 10 skips 20 options and asks for up to 10.
            long offset = query.getOffset();
            long rpp = query.getResultsPerPage();

            for (String facetId : facetIds.split(",")) {

                // perform query, disabling results as well as fields
                logger.debug("Paging through facet {} at offset {}", facetId, offset);

                query.setFacets(facetIds);
                query.setResultsPerPage(0);
                query.setFields("");

                // store the rpp
                query.addCustomParameter(PARAMETER_RPP, String.valueOf(rpp));

                // enable stats with cardinality on the facet field
                query.addCustomParameter("stats", "true");
                query.addCustomParameter("stats.field", "{!tag=t1 cardinality=true}" + facetId);
                query.addCustomParameter("f." + facetId + ".facet.offset", String.valueOf(offset));
                query.addCustomParameter("f." + facetId + ".facet.limit", String.valueOf(rpp));
            }

        }

        return query;
    }
}
