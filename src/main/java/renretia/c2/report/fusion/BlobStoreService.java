/*
 * Sends HTTP GET, PUT and DELETE calls to a base URL, which the injected request builder builds
 * from empty Parameters on every call, with a caller-supplied path appended to it. Every call goes
 * through request, which builds a new HTTP client, lets the authorisation router add credentials
 * to the request and its context, and then reads the status, headers and whole body into a
 * FusionResponse. Authentication and I/O failures are logged and returned as null, so callers must
 * check for null before reading a response.
 */
package renretia.c2.report.fusion;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.model.Parameters;

/**
 * Class to interact with basic Fusion Blob API
 */
public class BlobStoreService {

    private static final Logger logger = LoggerFactory.getLogger(BlobStoreService.class);

    @Inject
    private FusionWebserviceRequestBuilder fusionWebserviceRequestBuilder;

    @Inject
    private AuthorisationRouter authorisationRouter;

    /**
     * With no path, the request goes to the base URL itself.
     */
    public FusionResponse get() {
        return request(new HttpGet(getUrl()));
    }

    public FusionResponse get(String uri) {
        return request(new HttpGet(getUrl(uri)));
    }

    /**
     * Caller headers are added before the body. If reading the stream fails, the request is never
     * sent and null is returned, the same result as a transport failure.
     */
    public FusionResponse put(String uri, InputStream stream, String contentType, List<Header> headers) {
        HttpPut request = new HttpPut(getUrl(uri));
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        return setEntity(request, stream, contentType) ? request(request) : null;
    }

    public FusionResponse delete(String uri) {
        return request(new HttpDelete(getUrl(uri)));
    }

    /**
     * Buffers the whole stream in memory and closes it whether reading succeeds or fails. A null
     * stream leaves the PUT without a body and still counts as success, so this returns false only
     * when reading throws.
     */
    private boolean setEntity(HttpPut request, InputStream stream, String contentType) {
        if (stream != null) {
            try {
                request.setEntity(new ByteArrayEntity(IOUtils.toByteArray(stream), ContentType.create(contentType)));
            } catch (IOException ex) {
                logger.error("Error converting input stream into byte array");
                return false;
            } finally {
                try {
                    stream.close();
                } catch (IOException ex) {
                    logger.error("Error closing input stream");
                }
            }
        }
        return true;
    }

    private String getUrl() {
        return fusionWebserviceRequestBuilder.build(new Parameters());
    }

    /**
     * The path is joined with no separator added, so any slash must come from uri itself, as in
     * "/reports/x".
     */
    private String getUrl(String uri) {
        return getUrl() + uri;
    }

    /**
     * A new client is built and closed on every call. The body is copied into a byte array before
     * try-with-resources closes the client, so the returned content stays readable. The finally
     * block logs the elapsed time even when the call failed, and an IOException also yields null.
     */
    private FusionResponse request(HttpUriRequest request) {
        long t0 = System.currentTimeMillis();
        FusionResponse response;
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpClientContext context = new HttpClientContext();
            authorisationRouter.authoriseRequest(request, context);
            HttpResponse httpResponse = client.execute(request, context);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = new FusionResponse(statusCode, httpResponse.getAllHeaders(),
                        IOUtils.toByteArray(entity.getContent()));
            } else {
                response = new FusionResponse(statusCode, httpResponse.getAllHeaders());
            }
        } catch (AuthenticationException | IOException ex) {
            logger.error("Failed to authenticate", ex);
            response = null;
        } finally {
            long dt = System.currentTimeMillis() - t0;
            logger.debug("Requesting {} took {} ms", request.getURI(), dt);
        }
        return response;
    }
}
