package renretia.c2.navigation;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;

/**
 * Builds a {@link org.apache.http.client.methods.HttpRequestBase HTTP request} for Fusion Apps API.
 *
 */
public class AppApiRequestBuilder extends FusionWebserviceRequestBuilder
{
    @Inject
    AppApiRequestBuilder( Fig fig )
    {
        super( fig );
    }

    /**
     * Supplies the API name "apps" to the base builder when it forms request URLs.
     */
    protected String getApi()
    {
        return "apps";
    }

}
