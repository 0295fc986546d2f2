/*
 * Part of the backend stand-in (see BackendServer): render tasks, frames, results and their storage.
 */
package backend;

public class TaskApi {
    private final BackendServer server;

    TaskApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
