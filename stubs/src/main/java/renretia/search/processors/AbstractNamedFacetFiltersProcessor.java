// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.search.processors;

import renretia.model.Facet;
import renretia.model.FacetFilter;

/**
 * Processes each filter of the facets named in the "facets" parameter.
 */
public abstract class AbstractNamedFacetFiltersProcessor extends AbstractNamedFacetProcessor {

    @Override
    public void processFacet(Facet facet) {
        facet.getFilters().forEach(this::processFilter);
    }

    public abstract void processFilter(FacetFilter filter);
}
