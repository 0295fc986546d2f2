/*
 * Stand-in for the TOS object storage SDK's client (v3.d_2), which no registry serves, with its
 * members named as TosDownloadTask calls them:
 *   new d_2().a(region, host, accessKeyId, accessKeySecret, securityToken)   the client
 *     .a(new j4.b_2().n(bucket).o(key))                                       GET the object
 *     .d()                                                                     its content
 * It fetches the object over plain HTTP at http://<host>/<bucket>/<key> (key segments URL-encoded),
 * sending the security token in the X-Tos-Security-Token header; this is the path at which the
 * backend stand-in serves objects. Since the host the app builds ends in ".volces.com", a run that
 * must reach the local backend sets the JVM's http.proxyHost/http.proxyPort to it. Any failure
 * (no connection, a status other than 200) is thrown as g_2.
 */
package v3;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import j4.b_2;

public class d_2 {
    private String host;
    private String securityToken;

    /** This client, set to the region and host with these credentials; the keys themselves are not sent. */
    public d_2 a(String region, String host, String accessKeyId, String accessKeySecret, String securityToken) {
        this.host = host;
        this.securityToken = securityToken;
        return this;
    }

    /** Requests the object and returns it once the service has answered 200. */
    public ObjectContent a(b_2 request) {
        try {
            // No signature is made from the access key pair, which the SDK uses to sign each
            // request, and the region plays no part in the address.
            URI uri = new URI("http", host, "/" + request.getBucket() + "/" + request.getKey(), null);
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
            if (securityToken != null) {
                connection.setRequestProperty("X-Tos-Security-Token", securityToken);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new g_2("GET " + uri + ": HTTP " + status, null);
            }
            return new ObjectContent(connection.getInputStream());
        } catch (IOException | URISyntaxException e) {
            throw new g_2("GET /" + request.getBucket() + "/" + request.getKey() + " on " + host + " failed", e);
        }
    }

    /** A fetched object. */
    public static class ObjectContent {
        private final InputStream content;

        ObjectContent(InputStream content) {
            this.content = content;
        }

        /** The object's bytes, to be read and closed by the caller. */
        public InputStream d() {
            return content;
        }
    }
}
