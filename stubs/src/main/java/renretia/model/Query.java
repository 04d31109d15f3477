// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A search: its text, filters, facets, paging and custom parameters.
 */
public class Query implements Serializable {

    private Value value = new Value("");
    private final List<Filter> filters = new ArrayList<>();
    private String facets;
    private String fields;
    private long page = 1;
    private long resultsPerPage = 10;
    private long maxResults = -1;
    private boolean facetsEnabled = true;
    private String collection;
    private final Parameters customParameters = new Parameters();

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * True when the query has no text.
     */
    public boolean isBlank() {
        return StringUtils.isBlank(value.getActualAsString());
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public boolean hasFiltersForField(String field) {
        return filters.stream().anyMatch(filter -> filter.getField().equals(field));
    }

    public void removeFiltersForField(String field) {
        filters.removeIf(filter -> filter.getField().equals(field));
    }

    /**
     * Comma-separated facet names.
     */
    public String getFacets() {
        return facets;
    }

    public void setFacets(String facets) {
        this.facets = facets;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * 1-based.
     */
    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(long resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public long getOffset() {
        return (page - 1) * resultsPerPage;
    }

    public void setMaxResults(long maxResults) {
        this.maxResults = maxResults;
    }

    public boolean isFacetsEnabled() {
        return facetsEnabled;
    }

    public void setFacetsEnabled(boolean facetsEnabled) {
        this.facetsEnabled = facetsEnabled;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public Parameters getCustomParameters() {
        return customParameters;
    }

    public void addCustomParameter(String name, String value) {
        customParameters.addParameterValue(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) {
            return false;
        }
        Query query = (Query) o;
        return page == query.page && resultsPerPage == query.resultsPerPage && maxResults == query.maxResults
                && facetsEnabled == query.facetsEnabled && Objects.equals(value, query.value)
                && filters.equals(query.filters) && Objects.equals(facets, query.facets)
                && Objects.equals(fields, query.fields) && Objects.equals(collection, query.collection)
                && customParameters.equals(query.customParameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, filters, facets, fields, page, resultsPerPage, maxResults, facetsEnabled, collection,
                customParameters);
    }
}
