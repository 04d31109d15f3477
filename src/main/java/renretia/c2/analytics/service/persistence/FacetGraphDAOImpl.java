/*
 * Builds a graph from a facet whose option values hold a source and a target joined by edgeToken.
 * Each edge weight is the option's count divided by the first option's count, so 50 against 200
 * gives 0.25. Options that name the same node twice add that node with the top weight. Options
 * with one side missing add a node with a default weight.
 */
package renretia.c2.analytics.service.persistence;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.c2.analytics.service.rest.graph.sigmajs.Graph;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Facet;
import renretia.model.FacetFilter;

public class FacetGraphDAOImpl implements FacetGraphDAO {

    private static Logger logger = LoggerFactory.getLogger(FacetGraphDAOImpl.class);

    private static final double MIN_EDGE_WEIGHT = 0.1;

    @Inject
    private ConfiguredPlatformProvider platformProvider;

    @Override
    public Graph load(Facet edgeRelation, String edgeToken) {

        Graph g = new Graph();

        if (edgeRelation != null && edgeRelation.getFilters().size() > 0) {

            // A first count of zero or less leaves the graph empty and avoids dividing by zero.
            double maxWeight = edgeRelation.getFilters().get(0).getCount();

            if(maxWeight > 0) {

                for (FacetFilter filter : edgeRelation.getFilters()) {

                    String encoded = filter.getValue().getActualAsString();

                    if (encoded != null) {

                        // String.split treats edgeToken as a regular expression, so characters
                        // such as '|' or '.' in it act as regex syntax.
                        String[] parts = encoded.split(edgeToken);

                        String source = "", target = "";

                        // A value that starts with the token keeps an empty first part, so it
                        // lands here with an empty source. One part comes from a value without the
                        // token, or one that only ends with it, because trailing empty parts are
                        // dropped. More than two parts leave both sides empty, so nothing is
                        // added.
                        if (parts.length == 2) {
                            source = parts[0];
                            target = parts[1];
                        } else if (parts.length == 1) {

                            if(encoded.startsWith(edgeToken)) {
                                target = parts[0];
                            } else {
                                source = parts[0];
                            }

                        }

                        double edgeWeight = filter.getCount() / maxWeight;

                        // A value with one side empty adds a node for the other side only, and
                        // one with both sides empty adds nothing.
                        if (source.isEmpty() || target.isEmpty()) {

                            addNode(g, source);
                            addNode(g, target);

                        } else if (source.equals(target)) {

                            logger.trace("Adding a Node {} with weight {}", source, maxWeight);
                            g.addNode(source, maxWeight);

                        } else {

                            logger.trace("Adding an edge with weight {} from {} to {}", edgeWeight, source, target);
                            g.addEdge(source, target, edgeWeight);

                        }

                    }

                }

            }

        }


        return g;
    }

    /**
     * Add a node with a default value
     */
    private void addNode(Graph g, String v) {
        // Null or empty names are skipped, and every node added here gets weight 1.0.
        if (v != null && v.length() > 0) {
            g.addNode(v, 1.0);
        }
    }


}
