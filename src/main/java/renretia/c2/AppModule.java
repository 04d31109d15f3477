package renretia.c2;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.servlet.ServletModule;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.c2.navigation.AppApiRequestBuilder;
import renretia.c2.navigation.AppApiService;
import renretia.c2.navigation.CollectionSelectionFilter;
import renretia.c2.report.fusion.BlobApiRequestBuilder;
import renretia.c2.report.fusion.BlobStoreService;
import renretia.c2.report.platform.ReportBlob;
import renretia.c2.report.platform.ReportBlobPlatform;
import renretia.c2.report.services.ReportDAO;
import renretia.c2.report.services.ReportDAOImpl;
import renretia.c2.report.services.rest.ReportsResource;
import renretia.c2.service.websocket.WebsocketMetricsListener;
import renretia.c2.signal.metrics.BroadcastReporter;
import renretia.c2.signal.stream.QueryEventSubscriber;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.platform.Platform;

public class AppModule extends AbstractRenreTiaModule {

    private static final Logger logger = LoggerFactory.getLogger(AppModule.class);

    public AppModule() {
        super(RenreTiaModule.Priority.LOWEST);
    }

    @Override
    protected void configure() {

        bind(BlobStoreService.class);
        // Any code that injects the general FusionWebserviceRequestBuilder gets a
        // BlobApiRequestBuilder from this binding.
        bind(FusionWebserviceRequestBuilder.class).to(BlobApiRequestBuilder.class);

        bind(AppApiRequestBuilder.class);
        bind(AppApiService.class);

        // This binding applies only to injection points marked @ReportBlob; an unqualified
        // Platform is not resolved by it.
        bind(Platform.class).annotatedWith(ReportBlob.class).to(ReportBlobPlatform.class);

        bind(ReportDAO.class).to(ReportDAOImpl.class);
        bind(ReportsResource.class);

        install(new ServletModule() {
            @Override
            protected void configureServlets() {
                filter("/apps/*").through(CollectionSelectionFilter.class);
            }
        });


        // The registry is bound with toInstance, so every class that injects MetricRegistry
        // records into the same object the reporter reads.
        MetricRegistry metrics = new MetricRegistry();
        bind(MetricRegistry.class).toInstance(metrics);

        // The reporter gives rates per second and durations in milliseconds before handing them to
        // the websocket listener.
        BroadcastReporter reporter = BroadcastReporter.forRegistry(metrics)
                .convertRatesTo(TimeUnit.SECONDS)
                .convertDurationsTo(TimeUnit.MILLISECONDS)
                .listener(new WebsocketMetricsListener())
                .build();

        // Reporting starts as soon as configure runs, while the injector is being built, not on
        // first use; it then fires every five seconds.
        reporter.start(5, TimeUnit.SECONDS);

        // eventBus is inherited from AbstractRenreTiaModule.
        eventBus.register(new QueryEventSubscriber());

        logger.info("Insights loaded.");
    }
}
