/*
 * When a query carries a "title" custom parameter, looks up the stored query for that report and
 * merges the incoming request into it, then returns the stored query in place of the original. The
 * incoming value is used only if non-blank and the facets only if non-blank. Filters are appended,
 * every custom parameter is copied, and paging and collection are taken from the request.
 */
package renretia.c2.analytics.processor;

import com.google.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import renretia.c2.report.services.ReportDAO;
import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class AddQueryToReportProcessor extends QueryProcessor {
    @Inject
    private ReportDAO reportDAO;

    @Override
    public Query change(Query payload) {
        if (payload.getCustomParameters().hasParameter("title")) {
            String title = payload.getCustomParameters().getParameterStringValue("title");
            Query reportQuery = reportDAO.getQueryForReport(title);

            // If no report matches the title, the original payload goes on unchanged.
            if (reportQuery != null) {
                if (!payload.isBlank()) {
                    reportQuery.setValue(payload.getValue());
                }

                // Filters are appended to the report's own filters, not put in place of them.
                for (Filter filter : payload.getFilters()) {
                    reportQuery.addFilter(filter);
                }

                if (StringUtils.isNotBlank(payload.getFacets())) {
                    reportQuery.setFacets(payload.getFacets());
                }

                payload.getCustomParameters().forEach((key, value) -> {
                    reportQuery.getCustomParameters().addParameter(new Parameter(key, value));
                });

                //Set original paging to base query.
                reportQuery.setResultsPerPage(payload.getResultsPerPage());
                reportQuery.setPage(payload.getPage());

                reportQuery.setCollection(payload.getCollection());
                // The returned reportQuery replaces the payload for every later processor.
                payload = reportQuery;
            }
        }
        return payload;
    }
}
