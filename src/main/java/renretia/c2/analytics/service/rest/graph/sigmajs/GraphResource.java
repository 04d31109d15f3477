/*
 * Serves a graph built from one facet of a search. The query is built from the request's URI
 * parameters and narrowed to that facet. It runs on the platform named in the path, and the facet
 * it returns is handed to FacetGraphDAO to become a Graph. Subclasses reuse get with a fixed
 * platform and facet.
 */
package renretia.c2.analytics.service.rest.graph.sigmajs;

import com.google.inject.Inject;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import renretia.c2.analytics.service.persistence.FacetGraphDAO;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.search.QueryFactory;
import renretia.service.rest.util.JAXUtils;

@Path("/c2/services/graph/sigmajs")
public class GraphResource
{
    public final static String SERVICE_URL  = "/c2/services/graph/sigmajs";

    /**
     * Passed to FacetGraphDAO.load together with every facet this resource loads.
     */
    public final static String EDGE_SYMBOL  = "-->";

    @Inject
    private ConfiguredPlatformProvider platformProvider;

    @Inject
    private QueryFactory queryFactory;

    @Inject
    private FacetGraphDAO service;

    @GET
    @Path("/{platform}/{edgeRelation}/")
    @Produces(MediaType.APPLICATION_JSON)
    public Graph get( @Context UriInfo uriInfo, @PathParam("platform") String platformName, @PathParam("edgeRelation") String edgeRelation )
    {
        // Set up the Query
        Query query = queryFactory.fromParameters( JAXUtils.getQueryParameters( uriInfo ) );
        query.setMaxResults( 0L );
        query.setFacets( edgeRelation );
        query.setResultsPerPage( 1L );
        // Load platform using the name supplied.
        Platform platform = platformProvider.get( platformName );
        if (platform != null)
        {
            Response response = platform.search( query );
            if (response != null)
            {
                return service.load( response.getFacet( edgeRelation ), EDGE_SYMBOL );
            }
        }
        // An unknown platform name or a null search response both give an empty Graph with no
        // nodes or edges, not an error status.
        return new Graph();
    }

}
