/*
 * Part of the backend stand-in (see BackendServer): panoramas (VR tours).
 */
package backend;

public class PanoApi {
    private final BackendServer server;

    PanoApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
