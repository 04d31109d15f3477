/*
 * Command-line job that rewrites every record of type query on the activity platform to type
 * request and adds a has_query flag. It builds a Guice injector, obtains the configured platform
 * and turns its readOnly parameter off. It then repeatedly searches with a type=query filter and
 * sends each page's rewritten records back through platform.update, until a search returns null or
 * an empty page.
 */
package renretia.c2.scripts;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import renretia.InitializerModule;
import renretia.Start;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Content;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;

public class UpdateQueryType {

    public static void main(String[] args) throws Exception {

        Injector injector = Guice.createInjector(
                new InitializerModule(new Start(), null)
        );

        ConfiguredPlatformProvider platformProvider = injector.getInstance(ConfiguredPlatformProvider.class);
        final Platform platform = platformProvider.get("platforms.activity");
        platform.setParameterValue("readOnly", false);

        final Query query = new Query();
        query.addFilter(new Filter("type", "query"));

        Response response;
        // page stays 1 on every pass, so the loop ends only when the search stops returning
        // results; each pass depends on the records already updated no longer matching type=query.
        int page = 1;

        do {
            query.setPage(page);

            response = platform.search(query);
            if (response != null) {
                List<Content> updates = new ArrayList<>();

                response.getResults().forEach(result -> {
                    // True when the query field holds a non-empty string or has_filters reads true
                    // in any case. For example, query "" with has_filters "TRUE" gives true, and
                    // neither field present gives false.
                    boolean hasQuery = (result.getFields().get("query") != null && result.getFields().get("query").getValue().getActualAsString().length() > 0)
                                    || (result.getFields().get("has_filters") != null && result.getFields().get("has_filters").getValue().getActualAsString().equalsIgnoreCase("true"));

                    //delete old "type" property/value and add in new "type" property/value + the has_query signal
                    result.getFields().remove("type");
                    result.addField(new Field("type", "request"));
                    result.addField(new Field("has_query", hasQuery));
                    updates.add(new Content(result));
                });

                if (updates != null && updates.size() > 0) {
                    platform.update(updates.toArray(new Content[updates.size()]));
                    System.out.printf("Updating %s query signals\n", updates.size());
                }
            }
        } while (response != null && response.getResults().size() > 0);
    }
}
