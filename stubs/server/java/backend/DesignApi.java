/*
 * Part of the backend stand-in (see BackendServer): design cases and their favourites.
 */
package backend;

public class DesignApi {
    private final BackendServer server;

    DesignApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
