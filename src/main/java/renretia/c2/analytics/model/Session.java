/*
 * Models a user session as a "session" Signal. The constructor stores the id and a start time, and
 * add(Signal) records each activity: it counts it, keeps it as the last activity with the
 * wall-clock time, and collects the query text and filter values of request events as keywords.
 * close() copies the duration in whole minutes, the end time and the activity count into the
 * signal map, once only. Call add before close, because close measures up to lastActivityTime.
 */
package renretia.c2.analytics.model;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.activity.signals.QuerySignalEncoder;
import renretia.activity.signals.Signal;
import renretia.model.Filter;
import renretia.model.Query;

public class Session extends Signal {

    protected static Logger logger = LoggerFactory.getLogger(Session.class);

    /**
     * These keys name the entries that the getters read from the inherited signal map.
     */
    public static final String PARAM_SESSION_ID = "id";
    public static final String PARAM_START = "start";
    public static final String PARAM_END = "end";
    public static final String PARAM_DURATION = "duration";
    public static final String PARAM_USER_ID = "user";
    public static final String PARAM_KEYWORDS = "keywords";
    public static final String PARAM_ACTIVITY_COUNT = "activity_count";

    /**
     * The count, closed flag and last activity live in fields, not the map, until close() copies
     * the count into it.
     */
    private int activityCount;
    private boolean closed;
    protected Signal lastActivity;
    protected Date lastActivityTime;

    public Session(String sessionId) {
        super("session");
        put(PARAM_SESSION_ID, sessionId);
        // The start time is when the object is constructed, not when the first activity arrives.
        put(PARAM_START, new Date());
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void close() {
        // The guard makes close() idempotent: a second call leaves the duration, end time and
        // count as they were.
        if(!this.closed) {
            this.closed = true;
            DateTime t0 = new DateTime(getBeginning());
            // If add was never called, lastActivityTime is null. Joda reads a null instant as
            // "now", so the duration runs up to the moment of closing.
            DateTime t1 = new DateTime(lastActivityTime);
            Duration d = new Duration(t0, t1);
            long minutesDuration = d.getStandardMinutes();
            // getStandardMinutes truncates, so 59 seconds gives 0, which is raised to 1, and 90
            // seconds gives 1. A closed session therefore always reports at least one minute.
            if(minutesDuration == 0) {
                minutesDuration = 1;
            }
            this.put(PARAM_DURATION, minutesDuration);
            this.put(PARAM_END, lastActivityTime);
            this.put(PARAM_ACTIVITY_COUNT, getActivityCount());
        }
    }

    public Date getBeginning() {
        return getAsDate(PARAM_START);
    }

    public Date getEnd() {
        return getAsDate(PARAM_END);
    }

    /**
     * The duration entry is written only by close().
     */
    public long getDuration() {
        return getAsLong(PARAM_DURATION);
    }

    public String getUserId() {
        return getAsString(PARAM_USER_ID);
    }

    public void setUserId(String userId) {
        put(PARAM_USER_ID, userId);
    }

    public String getSessionId() {
        return getAsString(PARAM_SESSION_ID);
    }

    @SuppressWarnings("unchecked")
    public List<String> getKeywords() {
        return (List<String>) getAsList(PARAM_KEYWORDS);
    }

    public void addKeyword(String keyword) {
        add(PARAM_KEYWORDS, keyword);
    }

    public Signal getLastActivity() {
        return this.lastActivity;
    }

    /**
     * Only "request" events whose query decodes add keywords. The query text is added only when
     * the raw "query" entry is non-blank, and every filter value is added too. For example, query
     * "tax" with filter region=EU adds "tax" and "EU". Events of every type still update the last
     * activity, its time and the count.
     */
    public void add(Signal event) {
        Query query = QuerySignalEncoder.decode(event);
        if(event.getType() != null && event.getType().equals("request") && query != null) {
            if(event.containsKey("query") && StringUtils.isNotBlank(event.getAsString("query"))) {
                logger.trace("adding query: {}", query.getValue().getActualAsString());
                addKeyword(query.getValue().getActualAsString());
            }
            if(query.getFilters() != null && query.getFilters().size() > 0) {
                for(Filter filter : query.getFilters()) {
                    logger.trace("adding filter: {}", filter.getValue().getActualAsString());
                    addKeyword(filter.getValue().getActualAsString());
                }
            }
        }
        this.lastActivity = event;
        // The wall-clock time of the add call is used, not any timestamp carried by the event.
        this.lastActivityTime = new Date();
        this.activityCount++;
    }

    public int getActivityCount() {
        return activityCount;
    }

    /**
     * Equality combines the map contents with the count, the closed flag and the last activity.
     * lastActivityTime is left out, and hashCode uses the same fields so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Session session = (Session) o;

        if (activityCount != session.activityCount) return false;
        if (closed != session.closed) return false;
        return lastActivity != null ? lastActivity.equals(session.lastActivity) : session.lastActivity == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + activityCount;
        result = 31 * result + (closed ? 1 : 0);
        result = 31 * result + (lastActivity != null ? lastActivity.hashCode() : 0);
        return result;
    }
}
