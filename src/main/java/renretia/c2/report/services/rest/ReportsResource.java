/*
 * Serves report lookup, deletion, saving and query retrieval over REST, keyed by report title
 * under /c2/report. Every handler first asks the injected SecurityProvider for the current user
 * and answers 403 Forbidden when there is none. Otherwise it delegates to ReportDAO and maps a
 * null or false result to an HTTP status.
 */
package renretia.c2.report.services.rest;

import com.google.inject.Inject;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import renretia.c2.report.model.Report;
import renretia.c2.report.services.ReportDAO;
import renretia.c2.service.rest.WebServiceUtils;
import renretia.model.Query;
import renretia.model.auth.User;
import renretia.security.SecurityProvider;
import renretia.service.rest.WebServiceMessage;

@Path(ReportsResource.ENTRY_PATH)
public class ReportsResource {

    /**
     * Resolves to /c2/report, so a report titled x is reached at /c2/report/x.
     */
    public static final String ENTRY_PATH = WebServiceUtils.REST_API_BASE_URL + "/report";

    @Inject
    private SecurityProvider securityProvider;

    @Inject
    private ReportDAO reportDAO;

    @GET
    @Path(value = "{title}")
    @Produces({"application/json", "application/xml"})
    public Response get(@PathParam(value = "title") String title) {
        final User user = securityProvider.getUser();
        if (user != null) {
            final Report report = reportDAO.findByTitle(title);
            // A missing report is answered with 204 No Content rather than an error.
            return report != null ?
                    Response.ok().entity(report).build() :
                    Response.status(Response.Status.NO_CONTENT).build();
        }

        return Response.status(Response.Status.FORBIDDEN).build();
    }

    @DELETE
    @Path(value = "{title}")
    @Produces({"application/json", "application/xml"})
    public Response delete(@PathParam(value = "title") String title) {
        final User user = securityProvider.getUser();
        if (user != null) {
            final Report report = reportDAO.findByTitle(title);
            // A title that finds no report and a delete that returns false both produce the same
            // 500 response and message. The delete call is made only when the lookup found a
            // report.
            return (report != null && reportDAO.delete(report)) ? Response.status(Response.Status.OK).build() :
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new WebServiceMessage("Error deleting report: " + title)).build();
        }

        return Response.status(Response.Status.FORBIDDEN).build();
    }

    @PUT
    @Path(value = "{title}")
    @Produces({"application/json", "application/xml"})
    public Response update(Report report) {
        final User user = securityProvider.getUser();
        if (user != null) {
            // The {title} path segment is not bound here; the title comes from the deserialized
            // body. createdBy is always replaced by the caller's id, so any value sent in the body
            // is discarded.
            report.setCreatedBy(user.getId());
            return (reportDAO.save(report) != null) ? Response.status(Response.Status.OK).build() :
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new WebServiceMessage("Error saving report: " + report.getTitle())).build();
        }

        return Response.status(Response.Status.FORBIDDEN).build();
    }

    @GET
    @Path(value = "{title}/query")
    @Produces({"application/json", "application/xml"})
    public Response getQuery(@PathParam(value = "title") String title) {
        final User user = securityProvider.getUser();
        if (user != null) {
            final Query query = reportDAO.getQueryForReport(title);
            // Unlike get, a null query is reported as 500 with a message, not as 204.
            return (query != null) ? Response.ok().entity(query).build() :
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new WebServiceMessage("Error acquiring query for report entitled: " +title)).build();
        }

        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
