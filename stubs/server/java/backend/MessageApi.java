/*
 * Part of the backend stand-in (see BackendServer): messages: notices, pop-ups, system messages, feedback, news.
 */
package backend;

public class MessageApi {
    private final BackendServer server;

    MessageApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
