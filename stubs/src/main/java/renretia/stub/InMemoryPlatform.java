// Stand-in of the search server (Fusion's search): not part of the plug-in.
package renretia.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import renretia.activity.signals.Signal;
import renretia.content.resource.ContentMapper;
import renretia.model.Content;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.model.messages.Group;
import renretia.model.values.Range;
import renretia.platform.AbstractPlatform;
import renretia.platform.PlatformException;

/**
 * A search platform over the signals of a JSON file (parameter "data": an array of objects), each
 * made content by the ContentMapper class of parameter "mapper" when given. It searches text,
 * filters, facets and stats as a search server would; updates are refused while "readOnly" (by
 * default true), else they replace content by id and are written back to the file.
 */
public class InMemoryPlatform extends AbstractPlatform {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Inject
    private Injector injector;

    private List<Content> contents;

    @Inject
    public InMemoryPlatform(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public synchronized Response search(Query query) throws PlatformException {
        List<Content> matches = contents().stream().filter(content -> matches(content, query)).collect(Collectors.toList());
        Response response = new Response();
        response.setPlatform(this);
        response.setQuery(query);
        response.setPage(query.getPage());
        response.setHits(matches.size());
        matches.stream().skip(query.getOffset()).limit(query.getResultsPerPage()).forEach(content -> {
            Result result = new Result(content.getId());
            content.getFields().values().forEach(f -> result.addField(new Field(f.getName(), f.getValues().toArray(new Value[0]))));
            response.addResult(result);
        });
        Parameters parameters = query.getCustomParameters();
        if (query.isFacetsEnabled() && query.getFacets() != null) {
            for (String name : query.getFacets().split(",")) {
                if (!name.isBlank()) {
                    response.addFacet(facet(name.trim(), matches, parameters));
                }
            }
        }
        for (String statsField : parameters.getParameterStringValues("stats.field")) {
            // The cardinality counted here is the exact number of distinct values, whereas Solr's
            // stats cardinality=true gives a HyperLogLog estimate.
            if (parameters.getParameterBooleanValue("stats") && statsField.contains("cardinality=true")) {
                Group stats = new Group("stats");
                stats.getFacts().addValue("cardinality", values(matches, statsField.replaceFirst("^\\{!.*}", "")).distinct().count());
                response.addMessage(stats);
            }
        }
        return response;
    }

    /**
     * Counts of each value of the field, by count then value, after facet.prefix, and paged by
     * f.&lt;field&gt;.facet.offset and f.&lt;field&gt;.facet.limit (else facet.limit).
     */
    private static Facet facet(String name, List<Content> matches, Parameters parameters) {
        // Only the global facet.prefix is read, whereas Solr also honours a per-field
        // f.<field>.facet.prefix. Only values found among the matches are counted, as if
        // facet.mincount were 1, whereas Solr's default facet.mincount is 0.
        String prefix = parameters.getParameterStringValue("facet.prefix");
        String perField = "f." + name + ".facet.";
        long offset = parameters.hasParameter(perField + "offset") ? parameters.getParameterLongValue(perField + "offset") : 0;
        // With no limit parameter every value is kept, whereas Solr defaults facet.limit to 100. A
        // negative limit means no limit here, as it does in Solr.
        long limit = parameters.hasParameter(perField + "limit") ? parameters.getParameterLongValue(perField + "limit")
                : parameters.hasParameter("facet.limit") ? parameters.getParameterLongValue("facet.limit") : -1;
        Facet facet = new Facet(name);
        values(matches, name).filter(value -> prefix == null || value.startsWith(prefix))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting())).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .skip(offset).limit(limit < 0 ? Long.MAX_VALUE : limit)
                .forEach(count -> facet.getFilters().add(new FacetFilter(new Value(count.getKey()), count.getValue())));
        return facet;
    }

    private static Stream<String> values(List<Content> contents, String field) {
        return contents.stream().map(content -> content.getFields().get(field)).filter(f -> f != null)
                .flatMap(f -> f.getValues().stream()).map(Value::getActualAsString);
    }

    /**
     * Every term of the text is found among the words of some field (a trailing '*' matching as a
     * prefix, case ignored), and every filter holds.
     */
    private static boolean matches(Content content, Query query) {
        String text = query.getValue().getActualAsString().trim().toLowerCase();
        if (!text.isEmpty()) {
            List<String> words = content.getFields().values().stream().flatMap(f -> f.getValues().stream())
                    .flatMap(v -> Stream.of(String.valueOf(v.getActual()).toLowerCase().split("[^\\p{L}\\p{N}_]+")))
                    .collect(Collectors.toList());
            for (String term : text.split("\\s+")) {
                if (words.stream().noneMatch(word -> term.endsWith("*")
                        ? word.startsWith(term.substring(0, term.length() - 1)) : word.equals(term))) {
                    return false;
                }
            }
        }
        for (Filter filter : query.getFilters()) {
            Field field = content.getFields().get(filter.getField());
            boolean found = field != null && field.getValues().stream().anyMatch(value -> filter.getValue().getActual() instanceof Range
                    ? inRange(value.getActualAsString(), (Range) filter.getValue().getActual())
                    : value.getActualAsString().equals(filter.getValue().getActualAsString()));
            if (found == filter.isExclude()) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRange(String text, Range range) {
        Double value = number(text);
        Double from = number(range.getFrom());
        Double to = number(range.getTo());
        return value != null && (from == null || value >= from)
                && (to == null || (range.isToExcluded() ? value < to : value <= to));
    }

    /**
     * A number, or a date (ISO-8601 text) as milliseconds.
     */
    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof java.util.Date) {
            return (double) ((java.util.Date) value).getTime();
        }
        try {
            return value == null ? null : Double.valueOf(value.toString());
        } catch (NumberFormatException notNumber) {
            try {
                return (double) Instant.parse(value.toString()).toEpochMilli();
            } catch (RuntimeException notDate) {
                return null;
            }
        }
    }

    @Override
    public synchronized void update(Content... updates) throws PlatformException {
        if (!parameters.hasParameter("readOnly") || parameters.getParameterBooleanValue("readOnly")) {
            throw new PlatformException("The platform is read only");
        }
        List<Content> all = contents();
        Map<String, Content> replacements = new LinkedHashMap<>();
        for (Content update : updates) {
            replacements.put(update.getId(), update);
        }
        all.replaceAll(content -> replacements.containsKey(content.getId()) ? replacements.remove(content.getId()) : content);
        all.addAll(replacements.values());
        List<Map<String, Object>> signals = new ArrayList<>();
        for (Content content : all) {
            Map<String, Object> signal = new LinkedHashMap<>();
            signal.put("id", content.getId());
            content.getFields().values().forEach(f -> signal.put(f.getName(), f.getValues().size() == 1 ? f.getValue().getActual()
                    : f.getValues().stream().map(Value::getActual).collect(Collectors.toList())));
            signals.add(signal);
        }
        try {
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(new File(parameters.getParameterStringValue("data")), signals);
        } catch (IOException e) {
            throw new PlatformException("Could not write " + parameters.getParameterStringValue("data"), e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Content> contents() {
        if (contents == null) {
            try {
                ContentMapper<Signal> mapper = parameters.hasParameter("mapper")
                        ? (ContentMapper<Signal>) injector.getInstance(Class.forName(parameters.getParameterStringValue("mapper"))) : null;
                contents = new ArrayList<>();
                for (Map<String, Object> entries : MAPPER.readValue(new File(parameters.getParameterStringValue("data")),
                        new TypeReference<List<Map<String, Object>>>() { })) {
                    Signal signal = new Signal((String) entries.get("type"));
                    signal.putAll(entries);
                    contents.add(mapper != null ? mapper.map(signal) : plain(signal));
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new PlatformException("Could not load " + parameters.getParameterStringValue("data"), e);
            }
        }
        return contents;
    }

    /**
     * Without a mapper: each entry a field, "id" the content id.
     */
    private static Content plain(Signal signal) {
        Content content = new Content(signal.getAsString("id"));
        signal.forEach((key, value) -> content.addField(new Field(key,
                (value instanceof List ? (List<?>) value : Collections.singletonList(value)).toArray(new Serializable[0]))));
        return content;
    }
}
