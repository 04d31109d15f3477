package renretia.c2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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

public class PluginLoadingTest {

    @Test
    public void oneInjectorResolvesThePluginModules() {
        Injector injector = Guice.createInjector(new InitializerModule(new Start(), null));

        assertNotNull(injector.getInstance(ReportsResource.class));
        assertNotNull(injector.getInstance(GraphResource.class));
        assertNotNull(injector.getInstance(CollectionSelectionFilter.class));
        assertNotNull(injector.getInstance(QueryParameterisedSignalContentMapper.class));
        assertSame(injector.getInstance(IdGenerator.class), injector.getInstance(IdGenerator.class));
        assertSame(injector, RenreTiaApplication.getInstance().getInjector());
    }
}
