// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.platform;

import renretia.model.Content;
import renretia.model.Query;
import renretia.model.Response;

/**
 * Something that can be searched, and perhaps updated.
 */
public interface Platform {

    Response search(Query query) throws PlatformException;

    void update(Content... contents) throws PlatformException;

    void setParameterValue(String name, Object value);
}
