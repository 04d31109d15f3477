// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.search.processors;

import renretia.model.Facet;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

/**
 * Processes each facet of the response named in the comma-separated "facets" parameter.
 */
public abstract class AbstractNamedFacetProcessor extends ResponseProcessor {

    public static final String FACETS_PARAM = "facets";

    @Override
    public Response change(Response response) {
        if (hasParameter(FACETS_PARAM)) {
            for (String name : getParameterStringValue(FACETS_PARAM).split(",")) {
                Facet facet = response.getFacet(name.trim());
                if (facet != null) {
                    processFacet(facet);
                }
            }
        }
        return response;
    }

    public abstract void processFacet(Facet facet);
}
