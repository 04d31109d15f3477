/*
 * Binds the analytics pieces: an id generator, the two signal-to-content mappers, the facet graph
 * DAO and the four sigmajs graph REST resources. The module passes the HIGHEST priority value to
 * its superclass.
 */
package renretia.c2.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.c2.analytics.content.QueryParameterisedSignalContentMapper;
import renretia.c2.analytics.content.SignalContentMapper;
import renretia.c2.analytics.service.persistence.FacetGraphDAO;
import renretia.c2.analytics.service.persistence.FacetGraphDAOImpl;
import renretia.c2.analytics.service.rest.graph.sigmajs.GraphResource;
import renretia.c2.analytics.service.rest.graph.sigmajs.PageRequestTransitionGraphResource;
import renretia.c2.analytics.service.rest.graph.sigmajs.QueryTransitionGraphResource;
import renretia.c2.analytics.service.rest.graph.sigmajs.RequestPathTransitionGraphResource;
import renretia.c2.utils.IdGenerator;
import renretia.c2.utils.InMemoryIdGenerator;

public class AnalyticsModule extends AbstractRenreTiaModule {
    private static final Logger logger = LoggerFactory.getLogger(AnalyticsModule.class);

    public AnalyticsModule() {
        super(RenreTiaModule.Priority.HIGHEST);
    }

    @Override
    protected void configure() {
        logger.info("Activity stream index service initialised");

        // As an eager singleton, one InMemoryIdGenerator is built when the injector starts. Every
        // class that injects IdGenerator, including QueryParameterisedSignalContentMapper, shares
        // it and any in-memory state it holds.
        bind(IdGenerator.class).to(InMemoryIdGenerator.class).asEagerSingleton();
        bind(SignalContentMapper.class);
        bind(QueryParameterisedSignalContentMapper.class);

        bind(FacetGraphDAO.class).to(FacetGraphDAOImpl.class);
        bind(GraphResource.class);
        bind(PageRequestTransitionGraphResource.class);
        bind(RequestPathTransitionGraphResource.class);
        bind(QueryTransitionGraphResource.class);

        logger.info("C2 Module loaded.");
    }
}
