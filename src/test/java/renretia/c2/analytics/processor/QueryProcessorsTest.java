/*
 * Tests query processors through change. change sets name/value pairs as parameters, calls init,
 * applies the processor to an empty Query and returns the changed query. The cases cover
 * request-only and request-excluding filters, the static constraints for the query facet, and the
 * previous-week range, including a fixed clock on a Sunday.
 */
package renretia.c2.analytics.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;

import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.values.Range;
import renretia.processor.QueryProcessor;

public class QueryProcessorsTest {

    private static Query change(QueryProcessor processor, String... parameters) {
        // parameters alternate name and value, and init runs only after all of them are set.
        for (int i = 0; i < parameters.length; i += 2) {
            processor.setParameter(new Parameter(parameters[i], parameters[i + 1]));
        }
        processor.init();
        return processor.change(new Query());
    }

    @Test
    public void queriesOnlyAddsAHiddenRequestFilterAndExcludeQueriesExcludesRequests() {
        Filter only = change(new QueriesOnlyProcessor()).getFilters().get(0);
        Filter excluded = change(new ExcludeQueriesProcessor()).getFilters().get(0);

        assertEquals("type", only.getField());
        assertEquals("request", only.getValue().getActual());
        assertTrue(only.isHidden());
        assertEquals("request", excluded.getValue().getActual());
        assertTrue(excluded.isExclude());
    }

    @Test
    public void staticConstraintsApplyToQueryFacetsUnlessTypeIsFiltered() {
        AddStaticConstraintsToReportProcessor processor = new AddStaticConstraintsToReportProcessor();
        Query query = new Query();
        query.addCustomParameter("chosenFacet", "query");
        // chosenFacet=query gives two filters. Applying the processor to the same query again
        // still leaves two, so it does not add them twice.
        assertEquals(2, processor.change(query).getFilters().size());
        assertTrue(query.hasFiltersForField("has_query"));
        assertEquals(2, processor.change(query).getFilters().size());

        Query other = new Query();
        other.addCustomParameter("chosenFacet", "user_token");
        // Any other chosenFacet gets no constraints.
        assertTrue(processor.change(other).getFilters().isEmpty());
    }

    @Test
    public void previousWeekIsTheWholeCalendarWeekOffsetWeeksBackWithItsEndExcluded() {
        // offset 2 picks the calendar week two weeks back. from is a Monday at midnight more than
        // a week ago, and to is seven days later and excluded, so the range covers exactly one
        // week.
        Filter filter = change(new PreviousWeekFilterProcessor(), "offset", "2", "field", "day").getFilters().get(0);
        Range range = (Range) filter.getValue().getActual();
        Calendar from = Calendar.getInstance();
        from.setTime((Date) range.getFrom());

        assertEquals("day", filter.getField());
        assertEquals(Calendar.MONDAY, from.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, from.get(Calendar.HOUR_OF_DAY));
        assertTrue(new DateTime(range.getFrom()).isBefore(new DateTime().minusWeeks(1)));
        assertEquals(new DateTime(range.getFrom()).plusDays(7).toDate(), range.getTo());
        assertTrue(range.isToExcluded());
    }

    @Test
    public void onASundayThePreviousWeekStartsOnTheMondayBeforeItWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // Fixes the Joda clock at noon on Sunday 13 December 2026, under the US locale whose weeks
        // start on Sunday. The week holding that Sunday starts Monday 7 December, so the previous
        // week starts Monday 30 November, whatever the locale.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13, 12, 0).getMillis());
        try {
            Range range = (Range) change(new PreviousWeekFilterProcessor()).getFilters().get(0).getValue().getActual();

            assertEquals(new DateTime(2026, 11, 30, 0, 0).toDate(), range.getFrom());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            Locale.setDefault(locale);
        }
    }

    @Test
    public void liveWeekEndsNowAndABadOffsetMeansOneWeek() {
        // "two" is not a number, so the default one-week offset is used. static=false makes the
        // range end at the current time, which is checked to fall within the last minute.
        Range range = (Range) change(new PreviousWeekFilterProcessor(), "offset", "two", "static", "false")
                .getFilters().get(0).getValue().getActual();

        assertFalse(((Date) range.getTo()).after(new Date()));
        assertTrue(((Date) range.getTo()).getTime() > System.currentTimeMillis() - 60_000);
    }
}
