/*
 * Decodes each facet filter's actual string as an encoded filter and displays it as "field:
 * value". The actual string is kept, and a value that cannot be decoded gets an empty display.
 */
package renretia.c2.analytics.processor;

import renretia.activity.signals.QuerySignalEncoder;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class FacetFilterFormatter extends AbstractNamedFacetFiltersProcessor {

    public FacetFilterFormatter() {
    }

    @Override
    public void processFilter(FacetFilter facetFilter) {

        // A missing value or actual is treated as "" before decoding.
        String actual = facetFilter.getValue() != null && facetFilter.getValue().getActualAsString() != null ? facetFilter.getValue().getActualAsString() : "";
        Filter filter = QuerySignalEncoder.decode(actual);
        String formatted = filter != null && filter.getValue() != null ? (filter.getField() + ": " + filter.getValue().getActualAsString()) : "";

        // The filter's Value is replaced with a new one whose actual is the string form read
        // above.
        facetFilter.setValue(new Value(actual, formatted));
    }
}
