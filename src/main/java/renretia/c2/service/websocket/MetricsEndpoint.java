/*
 * Keeps a process-wide set of open websocket sessions and pushes each metrics JSON string to all
 * of them. onOpen and onClose maintain the set. The static notify, called by
 * WebsocketMetricsListener, sends to every session and drops any whose send fails.
 */
package renretia.c2.service.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web socket for accepting clients in order to payload them with the latest key performance metrics.
 */
@ServerEndpoint("/renretia/api/signal/metrics/status")
public class MetricsEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(MetricsEndpoint.class);
    /**
     * Static because the container creates one endpoint instance per connection by default. The
     * concurrent set lets sessions join or leave while notify is iterating, without
     * ConcurrentModificationException.
     */
    private static Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:SS");

    /**
     * Notify all clients of the latest message JSON
     * @param message the message as JSON
     */
    public static void notify(String message) {

        Iterator<Session> itr = sessions.iterator();
        while (itr.hasNext()) {
            Session session = itr.next();
            try {
                logger.trace("Notifying session {} of a new update: {}", session.getId(), message);
                // Sending is synchronous and goes to one session at a time. A session that throws
                // IOException is removed through the iterator, so later broadcasts skip it.
                session.getBasicRemote().sendText(message);
            } catch (IOException ioe) {
                logger.error("Error when transmitting message to socket", ioe);
                itr.remove();
            }
        }
    }

    @OnOpen
    public void onOpen(Session session) {
        sessions.add(session);
    }

    @OnMessage
    public String onMessage(String message, Session s) throws IOException {
        // Incoming text is simply echoed back to its sender.
        return message;
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        sessions.remove(session);
    }

}
