/*
 * Search platform that never uses the query to filter. It answers with one result per report that
 * the DAO lists for the current user, and each result carries only the title field. The hit count
 * equals the number of reports listed.
 */
package renretia.c2.report.platform;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.util.List;

import renretia.c2.report.model.Report;
import renretia.c2.report.services.ReportDAO;
import renretia.model.Field;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.platform.AbstractPlatform;
import renretia.platform.PlatformException;

public class ReportBlobPlatform extends AbstractPlatform {

    @Inject
    private ReportDAO reportDAO;

    @Inject
    public ReportBlobPlatform(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public Response search(Query query) throws PlatformException {
        Response response = new Response();
        response.setPlatform(this);
        response.setQuery(query);
        List<Report> reports = reportDAO.findByCurrentUser();
        // The DAO returns null when fetching or parsing fails, and that becomes a
        // PlatformException. An empty list gives zero hits instead.
        if (reports == null) {
            throw new PlatformException("The reports could not be listed from the blob store");
        }
        for (Report report : reports) {
            Result result = new Result();
            result.addField(new Field("title", new String[]{report.getTitle()}));
            response.addResult(result);
        }
        response.setHits(reports.size());
        return response;
    }

}
