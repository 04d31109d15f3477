package renretia.c2.analytics.processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.activity.signals.QuerySignalEncoder;
import renretia.model.Filter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

/**
 * Decodes an encoded query signal filter into a value with a readable "field: value" display form
 */
public class FilterFormatter extends AbstractNamedFieldValueProcessor {

    private static final Logger logger = LoggerFactory.getLogger(FilterFormatter.class);

    @Override
    public Value processValue(Value value) {

        // A null value or a null actual is decoded as an empty string.
        String actual =  value != null && value.getActualAsString() != null
                                ? value.getActualAsString() : "";

        Filter filter = QuerySignalEncoder.decode(actual);

        // add decoded filter as display property
        String displayFilter = filter != null && filter.getValue() != null
                                    ? filter.getField() + ": " + filter.getValue().getActualAsString() : "";

        // The display stays empty when decoding yields no filter or a filter without a value.
        return new Value(actual, displayFilter);
    }
}
