// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import renretia.model.messages.Message;
import renretia.platform.Platform;

/**
 * What a search returns: hits (a Long), results, facets by name, facts and messages.
 */
public class Response {

    private Query query;
    private Platform platform;
    private long page;
    private Value hits = new Value(0L);
    private final List<Result> results = new ArrayList<>();
    private final Map<String, Facet> facets = new LinkedHashMap<>();
    private final Facts facts = new Facts();
    private final List<Message> messages = new ArrayList<>();

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    @JsonIgnore
    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public Value getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = new Value(hits);
    }

    public List<Result> getResults() {
        return results;
    }

    public void addResult(Result result) {
        results.add(result);
    }

    public Map<String, Facet> getFacets() {
        return facets;
    }

    public Facet getFacet(String name) {
        return facets.get(name);
    }

    public void addFacet(Facet facet) {
        facets.put(facet.getName(), facet);
    }

    public Facts getFacts() {
        return facts;
    }

    public void addFact(String name, Object value) {
        facts.addValue(name, value);
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The messages of the given types.
     */
    public List<Message> getMessages(String[] types) {
        return messages.stream().filter(m -> Arrays.asList(types).contains(m.getType())).collect(Collectors.toList());
    }

    public void addMessage(Message message) {
        messages.add(message);
    }
}
