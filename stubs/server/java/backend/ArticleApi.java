/*
 * Part of the backend stand-in (see BackendServer): tech articles, their collections, questions and answers.
 */
package backend;

public class ArticleApi {
    private final BackendServer server;

    ArticleApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
