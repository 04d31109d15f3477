package renretia.c2.analytics.model;

/**
 * Declares the intent to consume location data.
 */
public interface LocationBased {
    /**
     * Prefix for the names of fields that carry location data.
     */
    String GEO_PREFIX = "geo_";
}
