/*
 * Keeps an in-memory list of applications and their collections, refreshed from the apps web
 * service, and answers whether a parsed collection belongs to a known application. getApplications
 * requests the app list, then each app's collections, and swaps the whole result into the volatile
 * applications field. validate reads only that field, so it returns false for everything until a
 * refresh or setApplications has stored a list. Every HTTP call goes through request, which
 * returns null on failure so callers can keep the previous list.
 */
package renretia.c2.navigation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.c2.model.Application;
import renretia.c2.model.Collection;
import renretia.c2.report.fusion.BlobStoreService;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.model.Parameters;
import renretia.util.ObjectMapperFactory;

@Singleton
public class AppApiService extends BlobStoreService
{
    private static final Logger logger = LoggerFactory.getLogger( AppApiService.class );

    @Inject
    private AppApiRequestBuilder appApiRequestBuilder;

    @Inject
    private AuthorisationRouter authorisationRouter;

    /**
     * Replaced as a whole, never modified in place here; volatile makes a newly assigned list
     * visible to other threads.
     */
    private volatile List<Application> applications = new ArrayList<>();

    private static ObjectMapper mapper = ObjectMapperFactory.get();

    public List<Application> getApplications()
    {
        String appApiUrl = appApiRequestBuilder.build( new Parameters() );
        List<Map<String, Object>> appApiResponse = request( new HttpGet( appApiUrl ) );

        logger.debug( "The list of apps from Fusion Apps API response = {}", appApiResponse );

        // The request failed, keep the applications known so far
        if ( appApiResponse == null )
        {
            return applications;
        }

        List<Application> refreshed = new ArrayList<>();
        appApiResponse.forEach(app -> {
            // The id is read with toString, so a numeric id becomes its decimal text in both the
            // collections URL and the Application.
            String appId = app.get( "id" ).toString();

            logger.debug( "App ID = {}", appId );

            String collectionApiUrl = appApiRequestBuilder.build( new Parameters() ) + "/" + appId + "/collections";
            List<Map<String, Object>> collectionApiResponse = request( new HttpGet( collectionApiUrl ) );

            logger.debug( "The list of collections for app [{}] from Fusion Apps API response = {}", appId, collectionApiResponse );

            // An app whose collections request fails is left out of the refreshed list, so its
            // collections stop validating after this refresh.
            if ( collectionApiResponse == null )
            {
                return;
            }

            List<Collection> collections = collectionApiResponse.stream().map(
                    col -> new Collection( col.get( "id" ).toString(), appId )).collect( Collectors.toList() );
            refreshed.add( new Application( appId, collections ) );
        });

        // The refreshed list replaces the one held so far, so apps and collections removed in
        // Fusion are dropped, and readers never see a list being filled.
        applications = refreshed;

        return applications;
    }

    public void setApplications( List<Application> applications )
    {
        this.applications = applications;
    }

    public boolean validate( Collection collection )
    {
        if ( collection == null )
        {
            return false;
        }

        // A match needs both the app ID and the collection itself, compared with Collection's
        // equals, so a known collection ID under a different app is rejected.
        return applications.stream()
                .filter( app -> app.getId().equals( collection.getAppId() ) && app.getCollections().contains( collection ) ).findAny().isPresent();
    }

    private List<Map<String, Object>> request( HttpUriRequest request )
    {
        long startTime = System.currentTimeMillis();

        try
        {
            // A new client is built and closed on every call, so no connection is shared between
            // the app list request and the per-app collection requests.
            final CloseableHttpClient client = HttpClientBuilder.create().build();

            try
            {
                HttpClientContext context = new HttpClientContext();
                authorisationRouter.authoriseRequest( request, context );

                final HttpResponse response = client.execute( request, context );
                final HttpEntity entity = response.getEntity();

                // The body must be a JSON array of objects. A response without an entity counts as
                // success with an empty list, so a refresh then stores an empty list.
                return ( entity != null ? mapper.readValue( entity.getContent(), new TypeReference<List<Map<String, Object>>>()
                {
                } ) : new ArrayList<>() );
            }
            finally
            {
                if ( client != null )
                {
                    client.close();
                }
            }
        }
        catch ( AuthenticationException | IOException ex )
        {
            // Returns a null response if the request failed
            logger.error( "Failed to authenticate", ex );
            // Only authentication and I/O failures, including JSON parse errors, become null;
            // other runtime exceptions reach the caller.
            return null;
        }
        finally
        {
            // Runs on success and failure alike, so every attempt is timed and logged.
            final long elapsed = System.currentTimeMillis() - startTime;
            logger.debug( "Requesting {} took {} ms", request.getURI(), elapsed );
        }
    }
}
