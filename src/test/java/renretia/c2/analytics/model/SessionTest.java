/*
 * Runs one Session through adds and closes. Keywords come only from request signals: the query,
 * then the value part of each filter. The first close records the end date, and signals added
 * after close are still counted.
 */
package renretia.c2.analytics.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import renretia.activity.signals.Signal;

public class SessionTest {

    @Test
    public void gathersKeywordsOfRequestsAndRecordsTheEndOnceOnClose() {
        Session session = new Session("session-1");
        Signal request = new Signal("request");
        request.put("query", "shoes");
        request.put("filter", Arrays.asList("colour:red"));
        Signal click = new Signal("click");
        click.put("query", "ignored");

        session.add(request);
        session.add(click);
        session.close();
        Date end = session.getEnd();
        session.add(request);
        session.close();

        assertEquals("session-1", session.getSessionId());
        // shoes and red each appear twice because the request is added again after the first
        // close; the click's query never appears.
        assertEquals(Arrays.asList("shoes", "red", "shoes", "red"), session.getKeywords());
        assertEquals(1L, session.getDuration());
        assertNotNull(end);
        // The second close keeps the end date recorded by the first.
        assertEquals(end, session.getEnd());
        // The stored activity-count parameter stays at 2 from the first close, while
        // getActivityCount goes on to 3.
        assertEquals(2, session.get(Session.PARAM_ACTIVITY_COUNT));
        assertEquals(3, session.getActivityCount());
        assertTrue(session.isClosed());
    }
}
