/*
 * Part of the backend stand-in (see BackendServer): invoicing.
 */
package backend;

public class InvoiceApi {
    private final BackendServer server;

    InvoiceApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
