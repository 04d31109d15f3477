/*
 * For each facet filter, compares the actual value with the configured positive and negative
 * strings and sets the matching display label.
 */
package renretia.c2.analytics.processor;

import renretia.model.FacetFilter;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

/**
 * Transform facet display values to labelled values in the positive or negative case.
 * Useful for formatting boolean values.
 */
public class BinaryFacetDisplayProcessor extends AbstractNamedFacetFiltersProcessor {

    public static final String POSITIVE_ACTUAL = "positive-actual";
    public static final String NEGATIVE_ACTUAL = "negative-actual";
    public static final String POSITIVE_DISPLAY = "positive-display";
    public static final String NEGATIVE_DISPLAY = "negative-display";

    @Override
    public void processFilter(FacetFilter facetFilter) {

        String positiveMatch = getParameterStringValue(POSITIVE_ACTUAL);
        String negativeMatch = getParameterStringValue(NEGATIVE_ACTUAL);
        String positiveDisplay = getParameterStringValue(POSITIVE_DISPLAY);
        String negativeDisplay = getParameterStringValue(NEGATIVE_DISPLAY);

        // equals is called on the actual value, so it must be an object equal to the parameter
        // string; a Boolean true does not equal "true". The positive case is tested first, and a
        // value matching neither keeps its display. Example: positive-actual "1" with
        // positive-display "Yes" shows "1" as "Yes".
        if(facetFilter.getValue().getActual().equals(positiveMatch)) {
            facetFilter.getValue().setDisplay(positiveDisplay);
        } else if(facetFilter.getValue().getActual().equals(negativeMatch)) {
            facetFilter.getValue().setDisplay(negativeDisplay);
        }
    }
}
