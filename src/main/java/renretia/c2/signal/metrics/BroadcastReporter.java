/*
 * Periodically turns a Dropwizard metric registry into a nested map and hands it to a
 * MetricsListener. ScheduledReporter calls report on its schedule. report walks counters and
 * meters and splits each metric name on slashes into a tree path. It then adds JVM memory figures
 * in megabytes and the system CPU load, and passes the finished map to the listener. addMetric
 * builds the tree and refuses to overwrite, so the first value written to a path wins.
 */
package renretia.c2.signal.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Timer;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A reporter that processes a metric registry and transmits the contents as a Map.
 *
 */
public class BroadcastReporter extends ScheduledReporter {

    private static Logger logger = LoggerFactory.getLogger(BroadcastReporter.class);
    /**
     * Receives the whole map once per report. It is not null-checked, so report fails if no
     * listener was given.
     */
    private MetricsListener listener;

    /**
     * Arguments are passed to ScheduledReporter in its own order, with the filter before the
     * units; the reporter name is fixed.
     */
    public BroadcastReporter(MetricRegistry registry, TimeUnit rateUnit, TimeUnit durationUnit, MetricFilter registryFilter, MetricsListener consumer) {
        super(registry, "messagebus-reporter", registryFilter, rateUnit, durationUnit);
        this.listener = consumer;
    }

    /**
     * Creates a builder for a reporter of the given registry.
     * @return a new {@link Builder}
     */
    public static Builder forRegistry(MetricRegistry registry) {
        return new Builder(registry);
    }

    @Override
    public void report(SortedMap<String, Gauge> gauges,
                       SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms,
                       SortedMap<String, Meter> meters,
                       SortedMap<String, Timer> timers) {

        // Only counters and meters are read; the gauges, histograms and timers handed in are left
        // out of the map.
        final Map<String, Object> metrics = new HashMap<>();
        Iterator<Map.Entry<String, Counter>> itr;
        Iterator<Map.Entry<String, Meter>> meterItr;

        if (!counters.isEmpty()) {
            itr = counters.entrySet().iterator();
            while (itr.hasNext()) {
                final Map.Entry<String, Counter> entry = itr.next();
                final Counter counter = entry.getValue();
                final String key = entry.getKey();
                // A counter named bus/in with count 5 becomes metrics[bus][in] = 5. A name without
                // slashes is stored directly at the top level.
                addMetric(metrics, counter.getCount(), key.split("/"));
            }
        }

        if (!meters.isEmpty()) {
            meterItr = meters.entrySet().iterator();
            while (meterItr.hasNext()) {
                final Map.Entry<String, Meter> entry = meterItr.next();
                final Meter meter = entry.getValue();
                final String key = entry.getKey();
                // A meter named bus/out yields the paths bus/out/count and bus/out/1m/mean, giving
                // {bus:{out:{count:N, 1m:{mean:r}}}}. The one-minute rate is scaled by convertRate
                // to the configured rate unit.
                addMetric(metrics, meter.getCount(), (key + "/count").split("/"));
                addMetric(metrics, convertRate(meter.getOneMinuteRate()), (key + "/1m/mean").split("/"));
                logger.trace("Capturing meter reading for {}", key);
            }
        }

        // Memory and CPU values are added after the registry metrics. A counter or meter already
        // occupying mem, cpu or a path below them would therefore cause these figures to be
        // skipped.
        final RuntimeEnvironment env = new RuntimeEnvironment();
        addMetric(metrics, env.freeMemory(), "mem", "free");
        addMetric(metrics, env.usedMemory(), "mem", "used");
        addMetric(metrics, env.totalMemory(), "mem", "total");
        addMetric(metrics, env.maxMemory(), "mem", "max");

        final OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
        if (osBean != null) {
            // getSystemCpuLoad reports the recent whole-system load as a fraction from 0.0 to 1.0,
            // or a negative value when it is unavailable.
            addMetric(metrics, osBean.getSystemCpuLoad(), "cpu", "load");
        }

        listener.consume(metrics);
    }

    @SuppressWarnings("unchecked")
    private void addMetric(Map<String, Object> metrics, Number value, String... path) {
        if (path.length > 0) {
            // Tracks the path walked so far, used only for the error messages.
            StringBuffer currentPath = new StringBuffer();
            Map<String, Object> map = metrics;
            for (int i = 0; i < (path.length - 1); i++) {
                final String p = path[i];
                if (currentPath.length() > 0) {
                    currentPath.append("/");
                }
                currentPath.append(p);
                if (map.containsKey(p)) {
                    if (map.get(p) instanceof Map) {
                        map = (Map<String, Object>) map.get(p);
                    } else {
                        logger.error("Expecting a tree node at path {} -- skipping metric", currentPath);
                        return;
                    }
                } else {
                    Map<String, Object> child = new HashMap<>();
                    map.put(p, child);
                    map = child;
                }
            }
            final String leaf = path[path.length - 1];
            if (map.containsKey(leaf)) {
                if (currentPath.length() > 0) {
                    currentPath.append("/");
                }
                currentPath.append(leaf);
                logger.error("Leaf node {} already exists -- skipping metric", currentPath);
                return;
            }
            map.put(leaf, value);
        }
    }

    /**
     * Fluid class for building a reporter.
     */
    public static class Builder {

        private final MetricRegistry registry;
        private TimeUnit rateUnit;
        private TimeUnit durationUnit;
        private MetricFilter filter;
        private MetricsListener listener;

        /**
         * Defaults are rates per second, durations in milliseconds, every metric accepted, and no
         * listener.
         */
        private Builder(MetricRegistry registry) {
            this.registry = registry;
            this.rateUnit = TimeUnit.SECONDS;
            this.durationUnit = TimeUnit.MILLISECONDS;
            this.filter = MetricFilter.ALL;
        }

        /**
         * Convert rates to the given time unit.
         *
         * @param rateUnit a unit of time
         * @return {@code this}
         */
        public Builder convertRatesTo(TimeUnit rateUnit) {
            this.rateUnit = rateUnit;
            return this;
        }

        /**
         * Set the listener that receives the reported metrics.
         *
         * @param listener a {@link MetricsListener}
         * @return {@code this}
         */
        public Builder listener(MetricsListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Convert durations to the given time unit.
         *
         * @param durationUnit a unit of time
         * @return {@code this}
         */
        public Builder convertDurationsTo(TimeUnit durationUnit) {
            this.durationUnit = durationUnit;
            return this;
        }

        /**
         * Only report metrics which match the given filter.
         *
         * @param filter a {@link MetricFilter}
         * @return {@code this}
         */
        public Builder filter(MetricFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Builds a {@link BroadcastReporter} with the given properties.
         *
         * @return a {@link BroadcastReporter}
         */
        public BroadcastReporter build() {
            // Builds without starting; reporting begins only when start is called on the returned
            // reporter.
            return new BroadcastReporter(registry, rateUnit, durationUnit, filter, listener);
        }
    }
}
