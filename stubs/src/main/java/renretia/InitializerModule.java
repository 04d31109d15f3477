// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;

import java.util.Comparator;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.fig.Fig;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.fusion.api.session.FusionSessionStore;
import renretia.search.QueryFactory;
import renretia.security.SecurityProvider;
import renretia.service.rest.PlatformResource;

/**
 * Binds the host's services, then installs every registered plug-in module, highest priority first.
 */
public class InitializerModule extends AbstractModule {

    /**
     * @param start the host program (this stand-in does not use it)
     * @param context the servlet context when the host runs inside one; guice-servlet binds its own
     */
    public InitializerModule(Start start, ServletContext context) {
    }

    @Override
    protected void configure() {
        EventBus eventBus = new EventBus();
        bind(EventBus.class).toInstance(eventBus);
        bind(Fig.class);
        bind(QueryFactory.class);
        bind(ConfiguredPlatformProvider.class);
        bind(SecurityProvider.class);
        bind(FusionSessionStore.class);
        bind(AuthorisationRouter.class);
        bind(PlatformResource.class);

        for (RenreTiaModule module : ServiceLoader.load(RenreTiaModule.class).stream().map(ServiceLoader.Provider::get)
                .sorted(Comparator.comparing(RenreTiaModule::getPriority)).collect(Collectors.toList())) {
            if (module instanceof AbstractRenreTiaModule) {
                ((AbstractRenreTiaModule) module).eventBus = eventBus;
            }
            install(module);
        }
        requestInjection(RenreTiaApplication.getInstance());
    }
}
