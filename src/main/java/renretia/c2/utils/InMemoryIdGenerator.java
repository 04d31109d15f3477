package renretia.c2.utils;

import com.google.inject.Singleton;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages ID generation for a given key. The class keeps all IDs in memory and is probably susceptible to memory
 * leaks, so do not use this in a production environment.
 */
@Singleton
public class InMemoryIdGenerator implements IdGenerator {

    protected static Logger logger = LoggerFactory.getLogger(InMemoryIdGenerator.class);

    /**
     * Entries are never removed, so the table grows by one per distinct key; keys match by equals
     * and hashCode.
     */
    protected Hashtable<Serializable, String> table = new Hashtable<Serializable, String>();

    /**
     * Return the ID for the given key. If an ID doesn't exist this
     * generates one and returns it.
     */
    @Override
    public synchronized String get(Serializable key) {
        return !table.containsKey(key) ? create(key) : table.get(key);
    }

    /**
     * Generates a new ID for the given key
     */
    @Override
    public String create(Serializable key) {
        final String id = UUID.randomUUID().toString();
        logger.debug("Creating a new ID for key {}", key);
        // Overwrites any existing ID, so a direct create call changes what later get calls return.
        table.put(key, id);
        return id;
    }
}
