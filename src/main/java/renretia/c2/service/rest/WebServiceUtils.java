/*
 * Holds the shared /c2 prefix that resource paths such as ReportsResource.ENTRY_PATH build on.
 */
package renretia.c2.service.rest;

/**
 * Convenience constants for C2 resources so {@link javax.ws.rs.Path} values don't need to be hardcoded.
 */
public class WebServiceUtils {

    public static final String REST_API_BASE_URL = "/c2";

}
