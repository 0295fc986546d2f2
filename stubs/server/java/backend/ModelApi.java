/*
 * Part of the backend stand-in (see BackendServer): models, favourite folders.
 */
package backend;

public class ModelApi {
    private final BackendServer server;

    ModelApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
