/*
 * Graph node holding an id, a label and a size. The two-argument constructor passes 1.0 to the
 * three-argument one, which stores its weight argument as size, and getSize returns it.
 */
package renretia.c2.analytics.service.rest.graph.sigmajs;

/**
 * A graph node as sigma.js reads it: id, label and size.
 */
public class Node
{
    protected String id;

    protected String label;

    protected double size;

    /**
     * A node of the default size, 1.0.
     */
    public Node( String id, String label )
    {
        this( id, label, 1.0 );
    }

    public Node( String id, String label, double weight )
    {
        this.id = id;
        this.label = label;
        this.size = weight;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public double getSize()
    {
        return size;
    }
}
