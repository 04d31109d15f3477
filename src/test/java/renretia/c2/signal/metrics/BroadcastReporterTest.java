/*
 * Checks one report of BroadcastReporter. The listener gets a map tree in which each slash of a
 * metric name opens a level. A counter gives its count, and a meter gives a map with count and a
 * 1m map holding mean. mem and cpu entries appear though nothing registered them.
 */
package renretia.c2.signal.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.MetricRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BroadcastReporterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void reportsCountersAndMetersAsATreeSplitOnSlashes() {
        MetricRegistry registry = new MetricRegistry();
        registry.counter("signals/total").inc(3);
        registry.meter("queries/platforms.activity").mark(2);
        List<Object> messages = new ArrayList<>();

        // The first message is read straight after report(), so report must reach the listener
        // before it returns.
        BroadcastReporter.forRegistry(registry).listener(messages::add).build().report();

        Map<String, Object> metrics = (Map<String, Object>) messages.get(0);
        assertEquals(3L, ((Map<String, Object>) metrics.get("signals")).get("total"));
        Map<String, Object> meter = (Map<String, Object>) ((Map<String, Object>) metrics.get("queries")).get("platforms.activity");
        assertEquals(2L, meter.get("count"));
        assertTrue(((Map<String, Object>) meter.get("1m")).containsKey("mean"));
        assertTrue(((Map<String, Object>) metrics.get("mem")).containsKey("used"));
        assertTrue(((Map<String, Object>) metrics.get("cpu")).containsKey("load"));
    }
}
