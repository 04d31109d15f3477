/*
 * Exposes a fixed variant of the GraphResource endpoint. A GET here searches the
 * platforms.activity.request platform and turns its query.transition.untouched facet into a graph,
 * so callers supply only query parameters. When that platform is not configured or the search
 * yields no response, an empty Graph is returned.
 */
package renretia.c2.analytics.service.rest.graph.sigmajs;

import com.google.inject.Inject;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import renretia.c2.analytics.service.persistence.FacetGraphDAO;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.search.QueryFactory;

/**
 * QueryTransitionGraphResource returns the graph of query transitions
 * from the activity platform.
 */
@Path("/c2/services/graph/sigmajs/query/")
public class QueryTransitionGraphResource extends GraphResource
{

    public final static String SERVICE_URL  = "/c2/services/graph/sigmajs/query/";

    @Inject
    private ConfiguredPlatformProvider platformProvider;

    @Inject
    private QueryFactory queryFactory;

    @Inject
    private FacetGraphDAO service;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Graph get( @Context UriInfo uriInfo )
    {
        return super.get( uriInfo, "platforms.activity.request", "query.transition.untouched" );
    }

}
