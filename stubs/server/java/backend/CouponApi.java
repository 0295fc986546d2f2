/*
 * Part of the backend stand-in (see BackendServer): coupons, render chits, download tickets.
 */
package backend;

public class CouponApi {
    private final BackendServer server;

    CouponApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
