/*
 * Adds summary facts to a response: the shares of hits whose facets mark them as having filters,
 * as refinements or as anonymous, and the number of distinct user_token values returned.
 */
package renretia.c2.analytics.processor.summary;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

public class QuerySummary extends ResponseProcessor {

    @Override
    public Response change(Response response) {

        response.addFact("with_filters", getRatioMatchingConstraint(response, "has_filters", "true"));
        response.addFact("refinements", getRatioMatchingConstraint(response, "query_type", "refinement"));
        response.addFact("visitors_anonymous", getRatioMatchingConstraint(response, "anonymous", "1"));

        Facet userTokens = response.getFacet("user_token");
        // Counts only the user_token options present in this response, and gives 0 when that facet
        // is absent.
        response.addFact("visitors_total", userTokens != null ? userTokens.getFilters().size() : 0);

        return response;
    }


    /**
     * Returns the matching count over total hits, so 30 of 120 gives 0.25. It returns 0 when the
     * facet or its value is missing, or when there are no hits.
     */
    private double getRatioMatchingConstraint(Response response, String facetName, String value) {

        double total = (long) response.getHits().getActual();
        Facet facet = response.getFacet(facetName);

        double ratio = 0;

        if (facet != null) {

            FacetFilter filter = facet.getFilter(value);

            // The check on total keeps a response with zero hits from dividing into NaN or
            // infinity.
            if (filter != null && total > 0) {
                double totalSubset = filter.getCount();
                ratio = totalSubset / total;
            }

        }

        return ratio;
    }

}
