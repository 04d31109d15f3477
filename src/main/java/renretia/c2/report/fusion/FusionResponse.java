/*
 * Holds an HTTP status, headers and a fully buffered body, with checks for the exact codes callers
 * branch on: 200, 204, 404, 409 and 500.
 */
package renretia.c2.report.fusion;

import javax.ws.rs.core.Response;

import org.apache.http.Header;

public class FusionResponse {
    private int statusCode;
    private Header[] headers;
    private byte[] content;

    /**
     * Headers and content default to empty arrays, never null.
     */
    public FusionResponse(int statusCode) {
        this(statusCode, new Header[0]);
    }

    FusionResponse(int statusCode, Header[] headers) {
        this(statusCode, headers, new byte[0]);
    }

    FusionResponse(int statusCode, Header[] headers, byte[] content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Decodes the bytes with the platform default charset.
     */
    public String getContentAsString() {
        return new String(content);
    }

    /**
     * Each check matches one exact code, so a 201 is not isOk and a 503 is not isServerError.
     */
    public boolean isOk() {
        return getStatusCode() == Response.Status.OK.getStatusCode();
    }

    public boolean hasConflict() {
        return getStatusCode() == Response.Status.CONFLICT.getStatusCode();
    }

    public boolean hasNoContent() {
        return getStatusCode() == Response.Status.NO_CONTENT.getStatusCode();
    }

    public boolean isNotFound() {
        return getStatusCode() == Response.Status.NOT_FOUND.getStatusCode();
    }

    public boolean isServerError() {
        return getStatusCode() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    }

}
