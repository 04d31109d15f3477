/*
 * Turns each reported metrics object into JSON with Jackson and broadcasts it to every open
 * MetricsEndpoint session.
 */
package renretia.c2.service.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import renretia.c2.signal.metrics.MetricsListener;

/**
 * Push metrics to websocket
 */
public class WebsocketMetricsListener implements MetricsListener {

    private ObjectMapper objectMapper;

    public WebsocketMetricsListener() {
        objectMapper = new ObjectMapper();
    }

    @Override
    public void consume(Object message) {

        //send metrics to live websocket
        try {
            final String json = objectMapper.writeValueAsString(message);
            MetricsEndpoint.notify(json);
        } catch (Exception e) {
            // Serialization failures and other exceptions are printed and swallowed, so one bad
            // report does not propagate back into the reporter.
            e.printStackTrace();
        }
    }

}
