// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.conf;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renretia.event.QueryEvent;
import renretia.fig.Fig;
import renretia.model.Content;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.AbstractPlatform;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.processor.Processor;
import renretia.processor.QueryProcessor;
import renretia.processor.ResponseProcessor;
import renretia.util.ObjectMapperFactory;

/**
 * The platforms of the settings file platforms.json: for each name its class, its parameters, and
 * its query and response processors with theirs, all created through the injector.
 */
@Singleton
public class ConfiguredPlatformProvider {

    @Inject
    private Injector injector;

    @Inject
    private Fig fig;

    @Inject
    private EventBus eventBus;

    @Inject
    private MetricRegistry metrics;

    private final Map<String, Platform> platforms = new HashMap<>();

    /**
     * The platform configured under that name, or null.
     */
    public synchronized Platform get(String name) {
        return platforms.containsKey(name) ? platforms.get(name) : create(name);
    }

    private Platform create(String name) {
        try (InputStream in = fig.open("platforms.json")) {
            JsonNode settings = ObjectMapperFactory.get().readTree(in).get(name);
            Platform platform = null;
            if (settings != null) {
                Platform configured = (Platform) injector.getInstance(Class.forName(settings.get("class").asText()));
                parameters(settings).forEach(configured::setParameterValue);
                platform = new ConfiguredPlatform(name, configured, processors(settings.get("queryProcessors"), QueryProcessor.class),
                        processors(settings.get("responseProcessors"), ResponseProcessor.class));
            }
            platforms.put(name, platform);
            return platform;
        } catch (IOException | ReflectiveOperationException e) {
            throw new PlatformException("Platform " + name + " could not be configured", e);
        }
    }

    private static Map<String, String> parameters(JsonNode settings) {
        Map<String, String> parameters = new HashMap<>();
        if (settings.has("parameters")) {
            settings.get("parameters").fields().forEachRemaining(e -> parameters.put(e.getKey(), e.getValue().asText()));
        }
        return parameters;
    }

    private <T extends Processor<?>> List<T> processors(JsonNode list, Class<T> type) throws ReflectiveOperationException {
        List<T> processors = new ArrayList<>();
        for (JsonNode settings : list != null ? list : JsonNodeFactory.instance.arrayNode()) {
            T processor = type.cast(injector.getInstance(Class.forName(settings.get("class").asText())));
            parameters(settings).forEach((key, value) -> processor.setParameter(new Parameter(key, value)));
            processor.init();
            processors.add(processor);
        }
        return processors;
    }

    /**
     * Runs the query processors, tells the event bus and the queries/&lt;platform&gt; meter, searches,
     * then runs the response processors.
     */
    private class ConfiguredPlatform extends AbstractPlatform {

        private final Platform platform;
        private final List<QueryProcessor> queryProcessors;
        private final List<ResponseProcessor> responseProcessors;
        private final Meter meter;

        ConfiguredPlatform(String name, Platform platform, List<QueryProcessor> queryProcessors,
                           List<ResponseProcessor> responseProcessors) {
            super(ConfiguredPlatformProvider.this.eventBus);
            this.platform = platform;
            this.queryProcessors = queryProcessors;
            this.responseProcessors = responseProcessors;
            this.meter = metrics.meter("queries/" + name);
        }

        @Override
        public Response search(Query query) throws PlatformException {
            for (QueryProcessor processor : queryProcessors) {
                query = processor.change(query);
            }
            eventBus.post(new QueryEvent(query));
            meter.mark();
            Response response = platform.search(query);
            for (ResponseProcessor processor : responseProcessors) {
                response = processor.change(response);
            }
            return response;
        }

        @Override
        public void update(Content... contents) throws PlatformException {
            platform.update(contents);
        }

        @Override
        public void setParameterValue(String name, Object value) {
            platform.setParameterValue(name, value);
        }
    }
}
