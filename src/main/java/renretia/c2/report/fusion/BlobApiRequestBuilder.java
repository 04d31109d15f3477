/*
 * Specialises the configuration-based webservice request builder by answering its getApi hook with
 * the fixed name "blobs".
 */
package renretia.c2.report.fusion;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;

public class BlobApiRequestBuilder extends FusionWebserviceRequestBuilder {

    @Inject
    BlobApiRequestBuilder(Fig fig) {
        super(fig);
    }

    protected String getApi() {
        return "blobs";
    }
}
