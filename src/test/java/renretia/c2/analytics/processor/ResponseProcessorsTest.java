/*
 * Tests response processors on small hand-built responses. response builds one facet whose filters
 * each have count 30. displays sets parameters, calls init, applies the processor and returns the
 * display text of the first facet's filters in order.
 */
package renretia.c2.analytics.processor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import renretia.c2.analytics.processor.summary.QuerySummary;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

public class ResponseProcessorsTest {

    private static Response response(String facetName, Object... values) {
        Response response = new Response();
        Facet facet = new Facet(facetName);
        for (Object value : values) {
            // Every value gets count 30, so the ratios depend only on how many values there are
            // and on the hits.
            facet.getFilters().add(new FacetFilter(new Value(value), 30L));
        }
        response.addFacet(facet);
        return response;
    }

    private static List<String> displays(ResponseProcessor processor, Response response, String... parameters) {
        for (int i = 0; i < parameters.length; i += 2) {
            processor.setParameter(new Parameter(parameters[i], parameters[i + 1]));
        }
        processor.init();
        // Only the first facet in the map is read, so callers pass responses that hold a single
        // facet.
        return processor.change(response).getFacets().values().iterator().next().getFilters().stream()
                .map(f -> f.getValue().getDisplay()).collect(Collectors.toList());
    }

    @Test
    public void querySummaryGivesRatiosOfHitsAndVisitorCount() {
        // The has_filters value true counts 30 of 120 hits, so with_filters is 30 / 120 = 0.25.
        // The user_token facet has three values, so visitors_total is 3.
        Response response = response("has_filters", "true", "false");
        response.setHits(120);
        response.addFacet(response("user_token", "u1", "u2", "u3").getFacet("user_token"));

        Response summary = new QuerySummary().change(response);

        assertEquals(0.25, summary.getFacts().getFirst("with_filters"));
        assertEquals(0.0, summary.getFacts().getFirst("refinements"));
        assertEquals(3, summary.getFacts().getFirst("visitors_total"));

        // With no hits set, with_filters is 0.0 and no division by zero shows.
        Response noHits = new Response();
        noHits.addFacet(new Facet("has_filters"));
        noHits.getFacet("has_filters").getFilters().add(new FacetFilter(new Value("true"), 0L));
        assertEquals(0.0, new QuerySummary().change(noHits).getFacts().getFirst("with_filters"));
    }

    @Test
    public void binaryFacetValuesAreRelabelled() {
        // Only the configured positive and negative actual values are relabelled; maybe keeps its
        // own text.
        assertEquals(Arrays.asList("Yes", "No", "maybe"), displays(new BinaryFacetDisplayProcessor(),
                response("anonymous", "1", "0", "maybe"), "facets", "anonymous", "positive-actual", "1",
                "negative-actual", "0", "positive-display", "Yes", "negative-display", "No"));
    }

    @Test
    public void datesAreReformattedOnlyWhenBothFormatsAreGiven() {
        // A value that does not parse with sourceFormat keeps its text, and without sourceFormat
        // nothing is reformatted.
        assertEquals(Arrays.asList("07/12/2026", "bad"), displays(new DateParser(), response("day", "20261207", "bad"),
                "facets", "day", "sourceFormat", "yyyyMMdd", "format", "dd/MM/yyyy"));
        assertEquals(Arrays.asList("20261207"), displays(new DateParser(), response("day", "20261207"),
                "facets", "day", "format", "dd/MM/yyyy"));
    }

    @Test
    public void daysAreKeptAndSortedMondayToSunday() {
        // Day names match in any case and are sorted Monday first; someday is dropped.
        assertEquals(Arrays.asList("monday", "Wednesday", "SUNDAY"), displays(new DayOfWeekProcessor(),
                response("weekday", "SUNDAY", "Wednesday", "someday", "monday"), "facets", "weekday"));
    }

    @Test
    public void encodedFiltersAreShownAsFieldAndValue() {
        // colour:red splits at the colon into "colour: red", and a value with no colon gets an
        // empty display.
        assertEquals(Arrays.asList("colour: red", ""), displays(new FacetFilterFormatter(),
                response("filter", "colour:red", "plain"), "facets", "filter"));

        Response response = new Response();
        Result result = new Result("s1");
        // Result fields split only at the first colon, so size:42:eu shows as "size: 42:eu". The
        // formatter is used here without init.
        result.addField(new Field("filter", "size:42:eu", "plain"));
        response.addResult(result);
        FilterFormatter formatter = new FilterFormatter();
        formatter.setParameter(new Parameter("fields", "filter"));

        assertEquals(Arrays.asList("size: 42:eu", ""), formatter.change(response).getResults().get(0).getFields().get("filter")
                .getValues().stream().map(Value::getDisplay).collect(Collectors.toList()));
    }
}
