/*
 * Graph edge whose getters give plain values. getSource and getTarget return only the ids of the
 * stored Node objects, so output built from the getters carries ids and never whole nodes. The
 * constructor's weight is kept as size.
 */
package renretia.c2.analytics.service.rest.graph.sigmajs;

/**
 * A graph edge as sigma.js reads it: id, source and target node ids, and size.
 */
public class Edge
{
    protected String id;

    protected Node source;

    protected Node target;

    protected double size;

    public Edge( String id, Node source, Node target, double weight )
    {
        this.id = id;
        this.source = source;
        this.target = target;
        this.size = weight;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Dereferences source, so an edge built with a null source node throws NullPointerException
     * here; getTarget does the same with target.
     */
    public String getSource()
    {
        return source.getId();
    }

    public String getTarget()
    {
        return target.getId();
    }

    public double getSize()
    {
        return size;
    }
}
