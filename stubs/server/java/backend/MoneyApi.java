/*
 * Part of the backend stand-in (see BackendServer): balances, recharge orders, trade records, earnings, lottery.
 */
package backend;

public class MoneyApi {
    private final BackendServer server;

    MoneyApi(BackendServer server) throws Exception {
        this.server = server;
    }
}
