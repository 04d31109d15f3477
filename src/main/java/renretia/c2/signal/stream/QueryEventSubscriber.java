/*
 * Turns each query event carrying a non-empty query string into a one-entry JSON object keyed
 * "query" and hands it to the query stream endpoint's static notify method.
 */
package renretia.c2.signal.stream;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import renretia.c2.service.websocket.QueryStreamEndpoint;
import renretia.event.QueryEvent;

/**
 * Forwards each non-empty query from a query event to the query stream endpoint as JSON.
 */
public class QueryEventSubscriber {

    private ObjectMapper objectMapper = new ObjectMapper();

    @Subscribe
    public void query(QueryEvent event) {
        try {
            final Map<String,String> message = new HashMap<String, String>(1);
            final String query = event.getQuery().getValue().getActualAsString();
            // Null and empty queries produce no message at all.
            if (query != null && query.length() > 0) {
                message.put("query", query);
                String json = objectMapper.writeValueAsString(message);
                QueryStreamEndpoint.notify(json);
            }
        } catch (Exception e) {
            // Failures anywhere in reading or serializing the event are printed and swallowed
            // here, so they never reach the event bus.
            e.printStackTrace();
        }
    }
}
