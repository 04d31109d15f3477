/*
 * Adds a date range filter to each query it changes, covering one week that lies a given number of
 * weeks back from now; the field and the offset come from processor parameters, with defaults
 * "date" and 1. By default the start is moved to Monday midnight, so the range spans a whole
 * Monday-to-Sunday week. With static set to false, the start keeps the current time of day. The
 * end is seven days after the start and is excluded.
 */
package renretia.c2.analytics.processor;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.processor.QueryProcessor;

public class PreviousWeekFilterProcessor extends QueryProcessor {

    private static final Logger logger = LoggerFactory.getLogger(PreviousWeekFilterProcessor.class);

    @Override
    public Query change(Query payload) {

        // default to previous week
        int offset = 1;
        String field = "date";

        if (hasParameter("offset")) {

            try {

                // A non-integer parameter throws before assignment, so offset keeps its default of
                // 1.
                offset = getParameterIntegerValue("offset");

            } catch (NumberFormatException nfe) {
                logger.warn("Offset on PreviousWeekFilterProcessor should be a numeric integer", nfe);
            }
        }

        if (hasParameter("field") && StringUtils.isNotBlank(getParameterStringValue("field"))) {
            field = getParameterStringValue("field");
        }

        DateTime current = new DateTime();
        DateTime weekAgo = current.minusWeeks(offset);

        Calendar beginningPreviousWeek = weekAgo.toGregorianCalendar();
        // The start is moved when static is absent or true; for example, a run on a Wednesday at
        // 15:00 with offset 1 starts the range on the previous week's Monday at 00:00.
        if (!hasParameter("static") || getParameterBooleanValue("static")) {
            beginningPreviousWeek.set(Calendar.HOUR_OF_DAY, 0);
            beginningPreviousWeek.set(Calendar.MINUTE, 0);
            beginningPreviousWeek.set(Calendar.SECOND, 0);
            beginningPreviousWeek.set(Calendar.MILLISECOND, 0);
            // The Monday chosen lies in the same Monday-to-Sunday week, whatever the locale's first
            // day of week.
            beginningPreviousWeek.setFirstDayOfWeek(Calendar.MONDAY);
            beginningPreviousWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }

        // The end is seven days after the start and is excluded, so a Monday 00:00 range stops
        // just before the next Monday 00:00.
        Calendar endPreviousWeek = new DateTime(beginningPreviousWeek).plusDays(7).toGregorianCalendar();

        logger.trace("Adding range filter for previous week (offset {}) for: {} to {}", offset,
                            beginningPreviousWeek.getTime(), endPreviousWeek.getTime());

        Range range = new Range(beginningPreviousWeek.getTime(), endPreviousWeek.getTime());
        range.setToExcluded(true);
        payload.addFilter(new Filter(field, new Value(range)));

        return payload;

    }
}
