/*
 * Rewrites the display of date facet filters: it parses the actual value with the sourceFormat
 * pattern and formats it with the format pattern. init() must run before processFilter builds the
 * formatters. If either pattern is missing, it only logs a warning and processFilter leaves every
 * filter alone.
 */
package renretia.c2.analytics.processor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class DateParser extends AbstractNamedFacetFiltersProcessor {

    private static final Logger logger = LoggerFactory.getLogger(DateParser.class);

    public static final String SOURCE_FORMAT_PARAM = "sourceFormat";
    public static final String FORMAT_PARAM = "format";

    private SimpleDateFormat sourceFormat;
    private SimpleDateFormat format;

    public DateParser() {
        // Both parameter names are registered up front, with no value.
        setParameter(new Parameter(SOURCE_FORMAT_PARAM));
        setParameter(new Parameter(FORMAT_PARAM));
    }

    @Override
    public void init() {
        if (!hasParameter(FORMAT_PARAM) || !hasParameter(SOURCE_FORMAT_PARAM)) {
            logger.warn("No format string specified");
        } else {
            // SimpleDateFormat is not thread-safe, and these two instances are reused by every
            // processFilter call on this processor.
            sourceFormat = new SimpleDateFormat(getParameterStringValue(SOURCE_FORMAT_PARAM));
            format = new SimpleDateFormat(getParameterStringValue(FORMAT_PARAM));
        }
    }

    public void processFilter(FacetFilter filter) {
        if (this.format != null && this.sourceFormat != null) {
            try {
                Value value = filter.getValue();
                if (value != null) {
                    if (value.getActual() instanceof Range) {
                        Range range = (Range) value.getActual();
                        Date fromDate = parseDate(range.getFrom());
                        Date toDate = parseDate(range.getTo());
                        // For a range, the from date is displayed when present, otherwise the to
                        // date. When both are present, the to date is not shown.
                        if (fromDate != null && toDate != null) {
                            value.setDisplay(format.format(fromDate));
                        } else if (fromDate != null) {
                            value.setDisplay(format.format(fromDate));
                        } else if (toDate != null) {
                            value.setDisplay(format.format(toDate));
                        }
                    } else {
                        Date date = parseDate(value.getActual());
                        if (date != null) {
                            value.setDisplay(format.format(date));
                        }
                    }
                }
            } catch (ParseException pe) {
                logger.warn("Unable to parse date filter", pe);
            }
        }
    }

    private Date parseDate(Object val) throws ParseException {

        // A Date value is passed through as it is, null gives null, and any other value is parsed
        // from its toString().
        if(val instanceof Date) {
            return (Date)val;
        }

        return (val != null) ? sourceFormat.parse(val.toString()) : null;
    }
}
