// Stand-in of the host framework (renretia), its web host: not part of the plug-in.
package renretia;

import com.google.common.reflect.ClassPath;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.plugins.guice.ModuleProcessor;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.spi.Registry;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

import renretia.fig.Fig;

/**
 * The web host: builds the injector from InitializerModule and serves, on the port of the "port"
 * setting, Spring Security's chain with the pre-authentication filter the "security.preauth.filter"
 * setting names, guice-servlet's filters, every bound JAX-RS resource, and every websocket endpoint
 * of the app.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        Injector injector = Guice.createInjector(new InitializerModule(new Start(), null));
        Fig fig = injector.getInstance(Fig.class);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");

        AbstractPreAuthenticatedProcessingFilter preauthentication = (AbstractPreAuthenticatedProcessingFilter)
                Class.forName(fig.get("security.preauth.filter")).getDeclaredConstructor().newInstance();
        PreAuthenticatedAuthenticationProvider provider = new PreAuthenticatedAuthenticationProvider();
        provider.setPreAuthenticatedUserDetailsService(token -> new User(token.getName(), "", Collections.emptyList()));
        preauthentication.setAuthenticationManager(new ProviderManager(provider));
        context.addFilter(new FilterHolder(new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE,
                preauthentication))), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(new FilterHolder(injector.getInstance(GuiceFilter.class)), "/*", EnumSet.of(DispatcherType.REQUEST));

        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.start();
        new ModuleProcessor(deployment.getRegistry(), deployment.getProviderFactory()).processInjector(injector);
        context.setAttribute(ResteasyProviderFactory.class.getName(), deployment.getProviderFactory());
        context.setAttribute(Dispatcher.class.getName(), deployment.getDispatcher());
        context.setAttribute(Registry.class.getName(), deployment.getRegistry());
        // Mapped as the default servlet, so a request's servlet path is its whole path.
        context.addServlet(new ServletHolder(new HttpServletDispatcher()), "/");

        List<Class<?>> endpoints = ClassPath.from(Start.class.getClassLoader()).getTopLevelClassesRecursive("renretia").stream()
                .map(ClassPath.ClassInfo::load).filter(type -> type.isAnnotationPresent(ServerEndpoint.class))
                .collect(Collectors.toList());
        WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> {
            for (Class<?> endpoint : endpoints) {
                container.addEndpoint(endpoint);
            }
        });

        Server server = new Server(Integer.parseInt(fig.get("port")));
        server.setHandler(context);
        server.start();
        server.join();
    }
}
