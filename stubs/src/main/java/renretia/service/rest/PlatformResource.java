// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.service.rest;

import com.google.inject.Inject;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.platform.Platform;
import renretia.search.QueryFactory;
import renretia.service.rest.util.JAXUtils;

/**
 * The host's search: a configured platform searched with the URL's query parameters.
 */
@Path("/renretia/api/platforms")
public class PlatformResource {

    @Inject
    private ConfiguredPlatformProvider platformProvider;

    @Inject
    private QueryFactory queryFactory;

    @GET
    @Path("{platform}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response search(@Context UriInfo uriInfo, @PathParam("platform") String name) {
        Platform platform = platformProvider.get(name);
        if (platform == null) {
            return Response.status(Response.Status.NOT_FOUND).entity(new WebServiceMessage("No platform " + name)).build();
        }
        return Response.ok(platform.search(queryFactory.fromParameters(JAXUtils.getQueryParameters(uriInfo)))).build();
    }
}
