/*
 * Runs searches through ConfiguredPlatformProvider, with InMemoryPlatform platforms reading a
 * generated activity file. configure writes nine request signals: six dated in last week and three
 * in the week before, each date found with PreviousWeekFilterProcessor itself. It then writes a
 * platforms.json with five platforms and builds the provider from a fresh injector. Each test
 * sends a search built by QueryFactory.fromUrl and checks what the processors produced.
 */
package renretia.c2.analytics.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.inject.Guice;

import java.io.File;
import java.nio.file.Files;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.InitializerModule;
import renretia.Start;
import renretia.c2.TestSettings;
import renretia.c2.analytics.processor.PreviousWeekFilterProcessor;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.values.Range;
import renretia.search.QueryFactory;

/**
 * Jobs 13 to 15 through platforms configured over a small data file.
 */
public class SearchJobsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ConfiguredPlatformProvider platforms;

    /**
     * Turns URL query strings such as ?facets=query into Query objects.
     */
    private static final QueryFactory queries = new QueryFactory();

    /**
     * A day inside the week that PreviousWeekFilterProcessor selects with this offset.
     */
    private static String dayOfWeekBack(int offset) {
        PreviousWeekFilterProcessor processor = new PreviousWeekFilterProcessor();
        processor.setParameter(new Parameter("offset", String.valueOf(offset)));
        Range week = (Range) processor.change(new Query()).getFilters().get(0).getValue().getActual();
        // Two days past the Monday start stays inside that week under any zone offset.
        // Instant.toString gives the date as an ISO-8601 UTC instant.
        return ((Date) week.getFrom()).toInstant().plus(2, ChronoUnit.DAYS).toString();
    }

    @BeforeClass
    public static void configure() throws Exception {
        File data = folder.newFile("activity.json");
        StringBuilder signals = new StringBuilder("[");
        // Query counts over both weeks: shoes 5, boots 2, sandals 1, shirts 1. Last week alone has
        // shoes 3, boots 1, sandals 1, shirts 1.
        String[] lastWeek = {"shoes", "shoes", "shoes", "boots", "sandals", "shirts"};
        String[] weekBefore = {"shoes", "shoes", "boots"};
        int id = 0;
        for (String[] week : new String[][]{lastWeek, weekBefore}) {
            // week == lastWeek compares references, so the first array is dated with offset 1 and
            // the second with offset 2.
            String date = dayOfWeekBack(week == lastWeek ? 1 : 2);
            for (String query : week) {
                // ids run from 1 to 9 and user_id is u plus id % 3. That gives u1, u2, u0 in turn,
                // so three users with 3 signals each.
                signals.append(id > 0 ? "," : "").append("{\"id\":\"").append(++id).append("\",\"type\":\"request\",\"user_id\":\"u")
                        .append(id % 3).append("\",\"query\":\"").append(query).append("\",\"date\":\"").append(date).append("\"}");
            }
        }
        Files.writeString(data.toPath(), signals.append("]"));
        // Every platform shares this InMemoryPlatform definition and differs only in its
        // processors. The string ends with a comma so each entry can append its processor keys.
        String platform = "{\"class\": \"renretia.stub.InMemoryPlatform\", \"parameters\": {\"data\": \"" + data.getPath() + "\"}, ";
        String processor = "{\"class\": \"renretia.c2.analytics.processor.";
        TestSettings.use(folder.getRoot(), "{"
                + "\"facets\": " + platform + "\"queryProcessors\": [" + processor + "query.FacetSearchQueryProcessor\"}],"
                + " \"responseProcessors\": [" + processor + "response.FacetSearchResponseProcessor\", \"parameters\": {\"types\": \"query,user\"}}]},"
                + "\"typeahead\": " + platform + "\"queryProcessors\": [" + processor + "query.FacetTypeAheadProcessor\","
                + " \"parameters\": {\"facets\": \"query\", \"show\": \"1\"}}]},"
                + "\"digest\": " + platform + "\"queryProcessors\": [" + processor + "PreviousWeekFilterProcessor\"}],"
                + " \"responseProcessors\": [" + processor + "DigestComparisonProcessor\", \"parameters\": {\"facets\": \"query\"}}]},"
                + "\"liveDigest\": " + platform + "\"responseProcessors\": [" + processor + "DigestComparisonProcessor\","
                + " \"parameters\": {\"facets\": \"query\", \"static\": \"false\"}}]},"
                + "\"platforms.activity.digest.comparison\": " + platform + "\"queryProcessors\": [" + processor
                + "PreviousWeekFilterProcessor\", \"parameters\": {\"offset\": \"2\"}}]}}");
        // Built after TestSettings.use, so the provider reads the platforms.json written above.
        platforms = Guice.createInjector(new InitializerModule(new Start(), null)).getInstance(ConfiguredPlatformProvider.class);
    }

    @AfterClass
    public static void clearSettings() {
        TestSettings.clear();
    }

    @Test
    public void facetSearchPagesTheValuesOfEachFacetAsResults() {
        // Paging applies to each facet separately. By count the queries are shoes, boots, sandals,
        // shirts, so page 2 holds sandals and shirts; of the three users, page 2 holds only u2.
        // Hits count all 7 facet values, 4 queries plus 3 users.
        Response response = platforms.get("facets").search(queries.fromUrl("?search_facet=query,user_id&rpp=2&page=2"));

        assertEquals(Arrays.asList("sandals", "shirts", "u2"), response.getResults().stream()
                .map(r -> r.getFields().get("value").getValue().getActual()).collect(Collectors.toList()));
        assertEquals(1L, response.getResults().get(0).getFields().get("count").getValue().getActual());
        assertEquals(0.5, response.getResults().get(0).getFields().get("ratio").getValue().getActual());
        assertEquals("query", response.getResults().get(0).getFields().get("type").getValue().getActual());
        assertEquals("user", response.getResults().get(2).getFields().get("type").getValue().getActual());
        assertEquals(7L, response.getHits().getActual());
        assertEquals(2L, response.getQuery().getResultsPerPage());
    }

    @Test
    public void typeAheadSuggestsAtMostShowValuesWithThePrefix() {
        // Both shoes and shirts start with sh, and show=1 keeps only shoes, which has 5 signals
        // against 1.
        Facet facet = platforms.get("typeahead").search(queries.fromUrl("?q=sh*")).getFacet("query");

        assertEquals(Arrays.asList("shoes"), facet.getFilters().stream().map(f -> f.getValue().getActual()).collect(Collectors.toList()));
    }

    @Test
    public void lastWeekIsComparedWithTheWeekBefore() {
        // Last week has 6 requests against 3 the week before, so the result is +100% and
        // favourable. shoes has 3 against 2, giving +50%; boots has 1 against 1, giving no change;
        // sandals has 1 against 0, giving N/A.
        Response response = platforms.get("digest").search(queries.fromUrl("?facets=query"));
        Facet facet = response.getFacet("query");

        assertEquals(6L, response.getHits().getActual());
        assertEquals(Arrays.asList(true), response.getFacts().get("isFavourable"));
        assertEquals(Arrays.asList("+100%"), response.getFacts().get("comparison"));
        List<Object> comparisons = Arrays.asList("shoes", "boots", "sandals").stream().map(facet::getFilter)
                .map(FacetFilter::getFacts).map(facts -> facts.getFirst("comparison")).collect(Collectors.toList());
        assertEquals(Arrays.asList("+50%", "no change", "N/A"), comparisons);
    }

    @Test
    public void aLiveDigestNeedsTheLiveComparisonPlatform() {
        try {
            // liveDigest sets static=false, and the test expects this search to fail with a
            // RuntimeException that names the comparison platform.
            platforms.get("liveDigest").search(queries.fromUrl("?facets=query"));
            fail("the live comparison platform is not configured");
        } catch (RuntimeException expected) {
            assertEquals("Platform 'platforms.activity.digest.comparison' could not be found", expected.getMessage());
        }
    }
}
