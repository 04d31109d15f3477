// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.service.rest.util;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

/**
 * Helpers for JAX-RS resources.
 */
public class JAXUtils {

    public static Map<String, List<String>> getQueryParameters(UriInfo uriInfo) {
        return uriInfo.getQueryParameters();
    }
}
