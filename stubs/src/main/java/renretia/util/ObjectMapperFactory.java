// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The host's JSON mapper.
 */
public class ObjectMapperFactory {

    public static ObjectMapper get() {
        return new ObjectMapper();
    }
}
