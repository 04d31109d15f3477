package renretia.c2.analytics.service.rest.graph.sigmajs;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graph represents the model object used for JSON serialisation for SigmaJS to render Graphs.
 */
@XmlRootElement(name = "graph")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Graph {

    private static Logger logger = LoggerFactory.getLogger( Graph.class );

    /**
     * List of nodes
     */
    protected List<Node> nodes;

    /**
     * List of edges
     */
    protected List<Edge> edges;

    /**
     * Provides the next available identifier.
     */
    protected int counter = 0;

    /**
     * For generating the list of edges and nodes, it's convenient to have a Map of key/value pairs for quick access.
     */
    @JsonIgnore
    protected Map<String,Node> nodeMap;

    /**
     * Creates a new instance.
     */
    public Graph()
    {
        // Fresh lists per instance, so each Graph collects its own nodes and edges.
        nodes = new ArrayList<Node>();
        edges = new ArrayList<Edge>();
        // This map is only a lookup index keyed by label. It has no getter and is excluded from
        // JSON, so nodes and edges are the whole serialised state.
        nodeMap = new HashMap<String, Node>();
    }

    /**
     * Adds a new node, unless a node with the same label already exists.
     *
     * @param label
     * @param weight
     */
    public void addNode( String label, double weight )
    {
        // Labels are unique. A repeated label keeps the first node, and its id and weight, and
        // ignores the new weight.
        Node node = nodeMap.get( label );
        if (node == null)
        {
            Node new_node = new Node( newId(), label, weight );
            nodes.add( new_node );
            nodeMap.put( label, new_node );
        }
    }

    /**
     * Shortcut to add a new edge with a weight of 1.0.
     *
     * @param source
     * @param target
     */
    public void addEdge( String source, String target )
    {
        addEdge( source, target, 1.0 );
    }

    /**
     * Adds a new Edge, creating the source and target nodes if they don't exist yet.
     *
     * @param source
     * @param target
     * @param weight
     */
    public void addEdge( String source, String target, double weight )
    {
        // Endpoints are looked up by label, so an edge reuses any node already added under that
        // label. Missing endpoints are created with the constructor that takes no weight.
        Node from = nodeMap.get( source );
        if (from == null)
        {
            from = new Node( newId(), source );
            nodes.add( from );
            nodeMap.put( source, from );
        }
        Node to = nodeMap.get( target );
        if (to == null)
        {
            to = new Node( newId(), target );
            nodes.add( to );
            nodeMap.put( target, to );
        }
        // Nodes and edges draw ids from one counter, so no edge shares an id with a node. On an
        // empty graph, addEdge("a","b") gives a=0, b=1 and the edge 2.
        edges.add( new Edge( newId(), from, to, weight ) );
    }

    /**
     * Returns the next identifier.
     *
     * @return
     */
    protected String newId()
    {
        // Post-increment hands out the current value and then advances it, so the first id is "0".
        return String.valueOf( counter++ );
    }

    public List<Edge> getEdges()
    {
        return edges;
    }

    public List<Node> getNodes()
    {
        return nodes;
    }

}
