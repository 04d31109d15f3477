/*
 * Compares the current response with a comparison platform. It clones the query, drops its date
 * filters, asks for zero results and runs it on that platform. It then adds isFavourable and a
 * percentage "comparison" fact to the response, and to each filter of the listed facets. Finally
 * the response is passed to super.change.
 */
package renretia.c2.analytics.processor;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Facts;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.processor.ResponseProcessor;
import renretia.search.QueryFactory;

public class DigestComparisonProcessor extends ResponseProcessor {

    protected static Logger logger = LoggerFactory.getLogger(DigestComparisonProcessor.class);

    public static final String PERCENTAGE_NOT_APPLICABLE = "N/A";
    public static final String PERCENTAGE_NO_CHANGE = "no change";

    @Inject
    private ConfiguredPlatformProvider platformProvider;

    @Inject
    private QueryFactory queryFactory;

    @Override
    public Response change(Response payload) {

        Platform comparisonPlatform;

        // Only an explicit static=false selects the live digest comparison platform. A missing or
        // true parameter selects the digest comparison platform.
        if(hasParameter("static") && !getParameterBooleanValue("static")) {
            comparisonPlatform = platformProvider.get("platforms.activity.live_digest.comparison");
        } else {
            comparisonPlatform = platformProvider.get("platforms.activity.digest.comparison");
        }

        // The list is split on commas without trimming, so "a, b" looks up a facet named " b".
        String[] facetsToCompare = hasParameter("facets") ? getParameterStringValue("facets").split(",") : new String[0];

        // A RuntimeException is thrown either when the platform is missing or when no facets are
        // listed.
        if (comparisonPlatform != null && facetsToCompare.length > 0) {

            Query comparisonQuery = queryFactory.clone(payload.getQuery());
            // Date filters are removed so the comparison search is not limited to the request's
            // date selection.
            comparisonQuery.removeFiltersForField("date");
            // Asking for zero results per page keeps the comparison search to counts and facets.
            comparisonQuery.setResultsPerPage(0L);

            Response comparisonResponse = comparisonPlatform.search(comparisonQuery);

            // Both hit counts are cast to Long, so a non-Long actual fails with
            // ClassCastException. isFavourable is true only when the current count is strictly
            // greater, so equal counts give false.
            payload.addFact("isFavourable", (Long) payload.getHits().getActual() > (Long) comparisonResponse.getHits().getActual());

            payload.addFact("comparison", compare((Long) payload.getHits().getActual(), (Long) comparisonResponse.getHits().getActual()));

            for (String facetId : facetsToCompare) {

                Facet originalFacet = payload.getFacet(facetId);
                Facet comparisonFacet = comparisonResponse.getFacet(facetId);

                if (originalFacet != null) {

                    originalFacet.getFilters().forEach(filter -> {
                        // The comparison filter is found by the same actual value. If it is
                        // missing, its count is 0, which gives "N/A" below.
                        FacetFilter comparisonFilter = comparisonFacet != null ? comparisonFacet.getFilter(filter.getValue().getActual()) : null;
                        Long originalCount = filter.getCount();
                        Long comparisonCount = comparisonFilter != null ? comparisonFilter.getCount() : 0L;
                        Facts facts = new Facts();

                        facts.addValue("isFavourable", originalCount > comparisonCount);
                        facts.addValue("comparison", compare(originalCount, comparisonCount));

                        filter.setFacts(facts);
                    });
                }
            }
        } else {
            throw new RuntimeException("Platform 'platforms.activity.digest.comparison' could not be found");
        }

        return super.change(payload);
    }

    /**
     * Works out the percentage change, rounded to a whole number. For example, 150 against 100
     * gives "+50%", 80 against 100 gives "-20%", 1004 against 1000 rounds 0.4 down to 0 and gives
     * "no change", and any count against 0 gives "N/A".
     */
    public String compare(Long originalCount, Long comparisonCount) {

        if (!comparisonCount.equals(0L)) {
            int wholePercentage = Math.round(originalCount.floatValue() / comparisonCount.floatValue() * 100f - 100f);
            if (wholePercentage == 0) {
                return PERCENTAGE_NO_CHANGE;
            } else {
                return wholePercentage > 0 ? "+" + wholePercentage + "%" : wholePercentage + "%";
            }
        }
        return PERCENTAGE_NOT_APPLICABLE;
    }
}
