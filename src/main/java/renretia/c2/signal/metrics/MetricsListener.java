/*
 * Callback that BroadcastReporter invokes once per report with its nested metrics map.
 */
package renretia.c2.signal.metrics;

/**
 * Defines how a consumer handles the broadcast metrics reporter message
 */
public interface MetricsListener {

    public void consume(Object message);
}
