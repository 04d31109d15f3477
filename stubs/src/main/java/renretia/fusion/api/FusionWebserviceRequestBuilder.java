// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.fusion.api;

import renretia.fig.Fig;
import renretia.model.Parameters;

/**
 * Builds the URL of one of Fusion's APIs from the fusion.url setting.
 */
public abstract class FusionWebserviceRequestBuilder {

    private final Fig fig;

    protected FusionWebserviceRequestBuilder(Fig fig) {
        this.fig = fig;
    }

    /**
     * The Fusion URL, then /api/ and the API's name.
     */
    public String build(Parameters parameters) {
        return fig.get("fusion.url") + "/api/" + getApi();
    }

    protected abstract String getApi();
}
