package renretia.c2.utils;

import java.io.Serializable;

/**
 * An ID generator is responsible for generating a key for some given object. A key may be an instance of almost
 * anything, but is usually a class like a content item or something similar.
 *
 * The IDs should be unique to the key and persist across requests.
 */
public interface IdGenerator {

    /**
     * Return the ID for the given key. If an ID doesn't exist this should automatically
     * generate one and return it.
     */
    String get(Serializable key);

    /**
     * Generates a new ID for the given key
     */
    String create(Serializable key);
}
