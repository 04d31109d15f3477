/*
 * Stores each report as a JSON blob under /reports/ plus a slug of its title, through the blob
 * store service. Lookups parse the blob body back into a Report. Listing fetches the whole blob
 * index, keeps the entries whose path contains /reports/, fetches each one and keeps those created
 * by the current user. Save and delete first check ownership against the security provider's user,
 * and save also sends the title, creator, visualisation and first facet as fusion-blob-* headers.
 * Failures are logged and returned as null or false, never thrown.
 */
package renretia.c2.report.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.slugify.Slugify;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.c2.report.fusion.BlobStoreService;
import renretia.c2.report.fusion.FusionResponse;
import renretia.c2.report.model.Report;
import renretia.model.DataObject;
import renretia.model.Query;
import renretia.model.auth.User;
import renretia.search.QueryFactory;
import renretia.security.SecurityProvider;
import renretia.util.ObjectMapperFactory;

@Singleton
public class ReportDAOImpl implements ReportDAO {

    private static final Logger logger = LoggerFactory.getLogger(ReportDAOImpl.class);

    /**
     * Key in each blob index entry that holds the blob's path, used both to filter the entries and
     * to fetch them.
     */
    private static final String PATH = "path";

    private static final String FUSION_BLOB_TITLE = "fusion-blob-title";
    private static final String FUSION_BLOB_CREATED_BY = "fusion-blob-created_by";
    private static final String FUSION_BLOB_VISUALISATION = "fusion-blob-visualisation";
    private static final String FUSION_BLOB_FACET = "fusion-blob-facet";

    @Inject
    private SecurityProvider securityProvider;

    private BlobStoreService blobStoreService;

    private QueryFactory queryFactory;

    private static ObjectMapper mapper = ObjectMapperFactory.get();

    @Inject
    public ReportDAOImpl(BlobStoreService blobStoreService, QueryFactory queryFactory) {
        this.blobStoreService = blobStoreService;
        this.queryFactory = queryFactory;
    }

    @Override
    public Report findByTitle(String title) {
        // The title is slugified so that the same title always maps to the same blob path.
        FusionResponse response = blobStoreService.get(getUri(slugify(title)));
        // Only status 200 counts as found. A 404 is logged at debug as a plain miss and any other
        // status as an error; all of these return null, as does a body that fails to parse.
        if (response.isOk()) {
            try {
                return mapper.treeToValue(mapper.readTree(response.getContent()), Report.class);
            } catch (IOException ex) {
                logger.error("Error getting report {} from the blob store.", title, ex);
            }
        } else if (response.isNotFound()) {
            logger.debug("The report [{}] could not be found", title);
        } else {
            logger.error("Fusion responded with: {}", response.getContentAsString());
        }
        return null;
    }

    /**
     * Keeps letter case and uses underscores as separators. Two titles that slugify alike share
     * one blob, so save's ownership check through findByTitle covers both.
     */
    private String slugify(String title) {
        return new Slugify().withLowerCase(false).withUnderscoreSeparator(true).slugify(title);
    }

    @Override
    public List<Report> findByCurrentUser() {
        // With no path, get() reads the base blob URL, and its body is parsed as a list of entries
        // carrying a path key.
        FusionResponse response = blobStoreService.get();

        if (response != null && response.isOk()) {
            try {
                List<DataObject> blobs = mapper.readValue(response.getContent(), new TypeReference<List<DataObject>>() {
                });
                // Keeps only entries whose path is a String containing /reports/, so other blobs
                // in the store are skipped.
                List<DataObject> reportBlobs = blobs.stream()
                        .filter(d -> d.containsKey(PATH)
                                && d.get(PATH) instanceof String
                                && ((String) d.get(PATH)).contains("/reports/")).collect(Collectors.toList());

                List<Report> reports = new ArrayList<>();

                reportBlobs.forEach(r -> {
                    // The index path is appended to the base URL as it stands, which costs one
                    // extra request per report blob.
                    FusionResponse reportResponse = blobStoreService.get((String) r.get(PATH));

                    // A non-200 reply skips that blob silently, and a parse failure is logged and
                    // skipped, so one bad blob does not fail the whole listing.
                    if (reportResponse != null && reportResponse.isOk()) {
                        try {
                            Report report = mapper.treeToValue(mapper.readTree(reportResponse.getContent()), Report.class);
                            // Keeps only reports whose created_by equals the current user's id.
                            if (report != null && report.getCreatedBy().equals(securityProvider.getUser().getId())) {
                                reports.add(report);
                            }
                        } catch (IOException ex) {
                            logger.error("Error getting report {} from the blob store.", r.get(PATH), ex);
                        }

                    }
                });
                // An empty list means nothing matched. Null comes back only when the index request
                // fails or its body cannot be parsed.
                return reports;
            } catch (IOException ex) {
                logger.error("Error getting reports from the blob store", ex);
            }
        } else if (response != null) {
            logger.error("Fusion responded with: {}", response.getContentAsString());
        }
        return null;
    }

    @Override
    public Report save(Report report) {
        User user = securityProvider.getUser();

        // A report that names another creator is refused, and a report with no creator is assigned
        // the current user.
        if (report.getCreatedBy() != null && !report.getCreatedBy().equals(user.getId())) {
            logger.error("User in report does not match current user, the report will not be saved");
            return null;
        }

        if (report.getCreatedBy() == null) {
            report.setCreatedBy(user.getId());
        }

        // Looks for a stored report at the same slug. Overwriting one owned by another user is
        // refused, while overwriting the user's own report is allowed.
        Report stored = findByTitle(report.getTitle());
        if (stored != null && !user.getId().equals(stored.getCreatedBy())) {
            logger.error("A report with this title belongs to another user, the report will not be saved");
            return null;
        }

        // A non-blank query is parsed as a URL and stored in the string form that
        // queryFactory.getQueryString produces. getQueryForReport later parses that string with
        // fromUrl.
        if (StringUtils.isNotBlank(report.getQuery())) {
            Query query = queryFactory.fromUrl(report.getQuery());
            report.setQuery(queryFactory.getQueryString(query));
        }
        List<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader(FUSION_BLOB_TITLE, report.getTitle()));
        headers.add(new BasicHeader(FUSION_BLOB_CREATED_BY, report.getCreatedBy()));
        headers.add(new BasicHeader(FUSION_BLOB_VISUALISATION, report.getVisualisation()));
        // Facets may sit in the DataObject map under facetName, the JSON name of facetNames, and
        // that entry wins when it is a collection. Only the first facet in iteration order goes
        // into the header.
        Collection<?> facetNames = report.get("facetName") instanceof Collection ?
                (Collection<?>) report.get("facetName") : report.getFacetNames();
        if (!facetNames.isEmpty()) {
            headers.add(new BasicHeader(FUSION_BLOB_FACET, String.valueOf(facetNames.iterator().next())));
        }
        try {
            // The body is the report serialised as JSON, including the rewritten query and the
            // filled-in creator. Only status 200 counts as saved, and the same instance is
            // returned.
            FusionResponse response = blobStoreService.put(
                    getUri(slugify(report.getTitle())), IOUtils.toInputStream(mapper.writeValueAsString(report)),
                    "application/json", headers);
            if (response != null && response.isOk()) {
                logger.debug("Report saved: {}", report.getTitle());
                return report;
            }
        } catch (JsonProcessingException ex) {
            logger.error("Error saving report {}", report.getTitle(), ex);
        }
        return null;
    }

    @Override
    public boolean delete(Report report) {
        // Ownership is checked against the creator in the report passed in, not against the stored
        // copy.
        if (!securityProvider.getUser().getId().equals(report.getCreatedBy())) {
            logger.error("User does not match the report's creator, the report will not be deleted");
            return false;
        }
        FusionResponse response = blobStoreService.delete(getUri(slugify(report.getTitle())));
        if (response != null) {
            // Success means 204 only; any other status, including 200, is logged and returns
            // false. A null response also returns false.
            if (response.hasNoContent()) {
                logger.trace("Report deleted: {}", report.getTitle());
                return true;
            } else {
                logger.error("Error deleting report {}", report.getTitle());
                logger.error("Fusion responded with: {}", response.getContentAsString());
            }
        }
        return false;
    }

    @Override
    public boolean exists(String title) {
        // Any failure in findByTitle, not only a 404, reads as not existing.
        return findByTitle(title) != null;
    }

    @Override
    public Query getQueryForReport(String title) {
        Report report = findByTitle(title);
        // Parses the stored query string back into a Query; a missing report gives null.
        return report != null ? queryFactory.fromUrl(report.getQuery()) : null;
    }

    private String getUri(String title) {
        // Every report path sits under /reports/, which is also the marker that findByCurrentUser
        // filters on.
        return "/reports/" + title;
    }
}
