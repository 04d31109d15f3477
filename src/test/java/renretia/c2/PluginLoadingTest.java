/*
 * Builds one Guice injector from InitializerModule. The test checks that it can create the REST
 * resources, the collection filter and the content mapper, and that IdGenerator is bound as a
 * single shared instance. It also checks that every platform named in the classpath platforms.json
 * resolves through ConfiguredPlatformProvider.
 */
package renretia.c2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.junit.Test;

import renretia.InitializerModule;
import renretia.RenreTiaApplication;
import renretia.Start;
import renretia.c2.analytics.content.QueryParameterisedSignalContentMapper;
import renretia.c2.analytics.service.rest.graph.sigmajs.GraphResource;
import renretia.c2.navigation.CollectionSelectionFilter;
import renretia.c2.report.services.rest.ReportsResource;
import renretia.c2.utils.IdGenerator;
import renretia.conf.ConfiguredPlatformProvider;

public class PluginLoadingTest {

    @Test
    public void oneInjectorResolvesThePluginModulesAndEveryShippedPlatform() throws Exception {
        Injector injector = Guice.createInjector(new InitializerModule(new Start(), null));

        assertNotNull(injector.getInstance(ReportsResource.class));
        assertNotNull(injector.getInstance(GraphResource.class));
        assertNotNull(injector.getInstance(CollectionSelectionFilter.class));
        assertNotNull(injector.getInstance(QueryParameterisedSignalContentMapper.class));
        // Two lookups that return the same object show that IdGenerator is bound as a singleton;
        // two different objects would fail assertSame.
        assertSame(injector.getInstance(IdGenerator.class), injector.getInstance(IdGenerator.class));
        // The test expects that building the injector also registers it with RenreTiaApplication,
        // so code that reaches the injector through getInstance sees this same injector.
        assertSame(injector, RenreTiaApplication.getInstance().getInjector());
        ConfiguredPlatformProvider platforms = injector.getInstance(ConfiguredPlatformProvider.class);
        // Each top-level field name in /conf/platforms.json is taken as a platform name. The name
        // is also the assertion message, so a failure shows which platform did not resolve.
        new ObjectMapper().readTree(getClass().getResourceAsStream("/conf/platforms.json")).fieldNames()
                .forEachRemaining(name -> assertNotNull(name, platforms.get(name)));
    }
}
