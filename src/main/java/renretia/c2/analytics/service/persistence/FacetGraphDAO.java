/*
 * Builds a graph from a facet whose values encode token-joined edges.
 */
package renretia.c2.analytics.service.persistence;

import renretia.c2.analytics.service.rest.graph.sigmajs.Graph;
import renretia.model.Facet;

public interface FacetGraphDAO {
    Graph load(Facet facet, String edgeToken);
}
