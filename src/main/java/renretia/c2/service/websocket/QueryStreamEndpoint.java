/*
 * Broadcasts query messages to every open websocket session at /renretia/api/signal/stream/query.
 * It uses a static concurrent set of sessions, filled by onOpen and emptied by onClose, and a
 * static notify that sends a JSON string to each session in turn.
 */
package renretia.c2.service.websocket;

import java.io.IOException;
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
 * Web socket for accepting clients in order to payload them with the latest queries to consume them externally.
 */
@ServerEndpoint("/renretia/api/signal/stream/query")
public class QueryStreamEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(QueryStreamEndpoint.class);
    /**
     * Shared by all endpoint instances. The concurrent set tolerates sessions being added or
     * removed during notify's iteration.
     */
    private static Set<Session> sessions = ConcurrentHashMap.newKeySet();

    /**
     * Notify all clients of the latest message JSON
     * @param message the message as JSON
     */
    public static void notify(String message) {

        Iterator<Session> itr = sessions.iterator();
        while (itr.hasNext()) {
            Session session = itr.next();
            try {
                logger.debug("Notifying session {} of a new update: {}", session.getId(), message);
                session.getBasicRemote().sendText(message);
            } catch (IOException ioe) {
                logger.error("Error when transmitting message to socket", ioe);
                // A failed send drops that session, so later notifications skip it; the remaining
                // sessions still receive the message.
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
        // Incoming text is echoed back unchanged.
        return message;
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        sessions.remove(session);
    }

}
