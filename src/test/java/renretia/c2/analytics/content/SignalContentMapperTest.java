/*
 * Maps hand-built Signal objects into Content through QueryParameterisedSignalContentMapper, taken
 * from an injector set up like the host's. The request helper adds a list-valued filter and an
 * empty field, so the tests cover list values, dropped empty values and the query_id derived from
 * user and query. A signal with no query, or with no user, gets has_query false.
 */
package renretia.c2.analytics.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.inject.Guice;

import java.util.Arrays;

import org.junit.Test;

import renretia.InitializerModule;
import renretia.Start;
import renretia.activity.signals.Signal;
import renretia.model.Content;

public class SignalContentMapperTest {

    /**
     * A field initialiser, and JUnit makes a new test instance per method, so each test builds its
     * own injector and mapper.
     */
    private final QueryParameterisedSignalContentMapper mapper = Guice.createInjector(new InitializerModule(new Start(), null))
            .getInstance(QueryParameterisedSignalContentMapper.class);

    private static Signal request(String id, String user, String query) {
        Signal signal = new Signal("request");
        signal.put("id", id);
        signal.put("user_id", user);
        signal.put("query", query);
        signal.put("filter", Arrays.asList("colour:red", "size:42"));
        signal.put("empty", "");
        return signal;
    }

    @Test
    public void requestSignalsGetTheSameQueryIdForTheSameUserAndQuery() {
        Content first = mapper.map(request("s1", "alice", "shoes"));
        Content again = mapper.map(request("s2", "alice", "shoes"));
        Content other = mapper.map(request("s3", "bob", "shoes"));

        assertEquals("s1", first.getId());
        assertEquals("shoes", first.getFields().get("query").getValue().getActual());
        assertEquals(2, first.getFields().get("filter").getValues().size());
        // The signal id becomes the Content id rather than a field, and a field whose value is the
        // empty string is left out.
        assertNull(first.getFields().get("id"));
        assertNull(first.getFields().get("empty"));
        assertEquals(true, first.getFields().get("has_query").getValue().getActual());
        // s1 and s2 share the user alice and the query shoes, so their query_id values match
        // although their signal ids differ; bob's query_id differs.
        assertEquals(first.getFields().get("query_id").getValue(), again.getFields().get("query_id").getValue());
        assertNotEquals(first.getFields().get("query_id").getValue(), other.getFields().get("query_id").getValue());
    }

    @Test
    public void signalsWithoutQueryOrUserHaveNoQuery() {
        Signal click = new Signal("click");
        click.put("user_id", "alice");
        Content content = mapper.map(click);

        assertEquals(click.getId(), content.getId());
        // With no query field, has_query is false and no query_id field is made at all.
        assertEquals(false, content.getFields().get("has_query").getValue().getActual());
        assertNull(content.getFields().get("query_id"));

        // A query with a null user_id also counts as having no query.
        assertEquals(false, mapper.map(request("s4", null, "shoes")).getFields().get("has_query").getValue().getActual());
    }
}
