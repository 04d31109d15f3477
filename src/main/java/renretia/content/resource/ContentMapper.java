package renretia.content.resource;

import java.io.IOException;

import renretia.model.Content;

/**
 * Used to map a source object into a Content item
 */
public interface ContentMapper<T> {

    /**
     * @param result The object to be mapped
     * @return A Content object that represents the result
     */
    Content map(T result) throws IOException;
}
