package renretia.c2.navigation;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.c2.model.Collection;

@Singleton
public class CollectionSelectionFilter implements Filter
{
    private final static Logger logger = LoggerFactory.getLogger( CollectionSelectionFilter.class );

    private ServletContext servletContext;

    @Inject
    private AppApiService appApiService;

    @Override
    public void init( FilterConfig filterConfig ) throws ServletException
    {
        servletContext = filterConfig.getServletContext();
    }

    @Override
    public void doFilter( ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain ) throws IOException, ServletException
    {
        // The casts assume this filter only sees HTTP requests.
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        HttpServletRequest request = (HttpServletRequest) servletRequest;

        String path = request.getServletPath();
        Collection collection = null;

        logger.debug( "Request at {}", path );

        if ( path != null )
        {
            // Parsing gives null unless the path has the form
            // /apps/{app}/collections/{collection}/..., so any other path fails validation and
            // receives a 404.
            collection = CollectionSelectionParser.parse( path );
        }

        // If the selected collection couldn't be verified, refresh the list and check again
        if ( !appApiService.validate( collection ) )
        {
            // First assume the application and/or collection ID is new and we don't have it on record, so get a fresh list from Fusion Apps API
            appApiService.getApplications();

            // Checked again after the refresh. Every request that fails the first check causes a
            // remote refresh.
            if ( !appApiService.validate( collection ) )
            {
                // If the application and/or collection is still not valid, then send an error
                logger.error( "The specified Fusion app [{}] and/or collection [{}] is not valid",
                        collection != null ? collection.getAppId() : null, collection != null ? collection.getId() : null );
                response.sendError( HttpServletResponse.SC_NOT_FOUND, "The specified Fusion app and/or collection is not valid." );
                // Ends here without passing the request down the chain.
                return;
            }
        }

        filterChain.doFilter( servletRequest, servletResponse );
    }

    @Override
    public void destroy()
    {

    }
}
