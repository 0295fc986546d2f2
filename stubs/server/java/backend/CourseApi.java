/*
 * Part of the backend stand-in (see BackendServer): courses, catalogues, course orders.
 */
package backend;

public class CourseApi {
    private final BackendServer server;

    CourseApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
