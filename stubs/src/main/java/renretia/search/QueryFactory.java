// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.search;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

import renretia.activity.signals.QuerySignalEncoder;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;

/**
 * Makes queries from URL parameters: q (text), fq (field:value, repeatable), facets, page, rpp, and
 * any other parameter as a custom parameter.
 */
public class QueryFactory {

    public Query fromParameters(Map<String, List<String>> parameters) {
        Query query = new Query();
        parameters.forEach((name, values) -> values.forEach(value -> {
            switch (name) {
                case "q":
                    query.setValue(new Value(value));
                    break;
                case "fq":
                    Filter filter = QuerySignalEncoder.decode(value);
                    if (filter != null) {
                        query.addFilter(filter);
                    }
                    break;
                case "facets":
                    query.setFacets(value);
                    break;
                case "page":
                    query.setPage(Long.parseLong(value));
                    break;
                case "rpp":
                    query.setResultsPerPage(Long.parseLong(value));
                    break;
                default:
                    query.addCustomParameter(name, value);
            }
        }));
        return query;
    }

    /**
     * The query of the URL parameters after '?' (the whole text when there is no '?').
     */
    public Query fromUrl(String url) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        String queryString = url == null ? "" : url.substring(url.indexOf('?') + 1);
        for (String pair : queryString.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                parameters.computeIfAbsent(decode(nameValue[0]), n -> new ArrayList<>())
                        .add(nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        return fromParameters(parameters);
    }

    /**
     * The URL parameters that fromUrl reads back as this query.
     */
    public String getQueryString(Query query) {
        StringBuilder url = new StringBuilder("?q=").append(encode(query.getValue().getActualAsString()));
        query.getFilters().forEach(f -> url.append("&fq=").append(encode(f.getField() + ":" + f.getValue().getActualAsString())));
        if (query.getFacets() != null) {
            url.append("&facets=").append(encode(query.getFacets()));
        }
        url.append("&page=").append(query.getPage()).append("&rpp=").append(query.getResultsPerPage());
        query.getCustomParameters().forEach((name, value) -> url.append('&').append(encode(name)).append('=').append(encode(value)));
        return url.toString();
    }

    /**
     * A deep copy.
     */
    public Query clone(Query query) {
        return SerializationUtils.clone(query);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text != null ? text : "", StandardCharsets.UTF_8);
    }
}
