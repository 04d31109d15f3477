/*
 * Drives FacetGraphDAOImpl.load with facets whose values are transitions such as shoes-->boots,
 * and compares the graph as Jackson writes it. The expected JSON shows that nodes and edges draw
 * ids from one counter, in order of first appearance, and that each edge's size is its count over
 * the first filter's count.
 */
package renretia.c2.analytics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import renretia.c2.analytics.service.persistence.FacetGraphDAOImpl;
import renretia.c2.analytics.service.rest.graph.sigmajs.Graph;
import renretia.c2.analytics.service.rest.graph.sigmajs.GraphResource;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Value;

public class FacetGraphDAOImplTest {

    /**
     * Builds the facet from alternating value and count arguments. Counts must be Long literals,
     * since an Integer fails the cast, and an odd number of arguments ends in
     * ArrayIndexOutOfBoundsException.
     */
    private static Facet facet(Object... valueCounts) {
        Facet facet = new Facet("query.transition.untouched");
        for (int i = 0; i < valueCounts.length; i += 2) {
            facet.getFilters().add(new FacetFilter(new Value(valueCounts[i]), (Long) valueCounts[i + 1]));
        }
        return facet;
    }

    @Test
    public void buildsNodesAndEdgesWeightedByTheFirstCount() throws Exception {
        Graph graph = new FacetGraphDAOImpl().load(facet("shoes-->boots", 4L, "boots-->sandals", 1L, "shoes-->shoes", 1L),
                GraphResource.EDGE_SYMBOL);

        // Ids run shoes 0, boots 1, the shoes-to-boots edge 2, sandals 3, then the
        // boots-to-sandals edge 4. Edge sizes are 4/4 = 1.0 and 1/4 = 0.25, and shoes-->shoes adds
        // neither a node nor an edge.
        assertEquals("{\"nodes\":[{\"id\":\"0\",\"label\":\"shoes\",\"size\":1.0},{\"id\":\"1\",\"label\":\"boots\",\"size\":1.0},"
                + "{\"id\":\"3\",\"label\":\"sandals\",\"size\":1.0}],"
                + "\"edges\":[{\"id\":\"2\",\"source\":\"0\",\"target\":\"1\",\"size\":1.0},"
                + "{\"id\":\"4\",\"source\":\"1\",\"target\":\"3\",\"size\":0.25}]}", new ObjectMapper().writeValueAsString(graph));
    }

    @Test
    public void aValueWithOneSideGivesANodeForThatSideAndNoSideGivesNothing() throws Exception {
        Graph graph = new FacetGraphDAOImpl().load(facet("shoes-->", 2L, "-->boots", 1L, "a-->b-->c", 1L),
                GraphResource.EDGE_SYMBOL);

        // A value with one empty side still adds its other label as a node. a-->b-->c, with three
        // parts, adds nothing, so there are no edges.
        assertEquals("{\"nodes\":[{\"id\":\"0\",\"label\":\"shoes\",\"size\":1.0},{\"id\":\"1\",\"label\":\"boots\",\"size\":1.0}],"
                + "\"edges\":[]}", new ObjectMapper().writeValueAsString(graph));
    }

    @Test
    public void noFacetOrNoFirstCountGivesAnEmptyGraph() {
        assertTrue(new FacetGraphDAOImpl().load(null, GraphResource.EDGE_SYMBOL).getNodes().isEmpty());
        // A first count of 0, the divisor of every edge size, yields no edges.
        assertTrue(new FacetGraphDAOImpl().load(facet("a-->b", 0L), GraphResource.EDGE_SYMBOL).getEdges().isEmpty());
    }
}
