/*
 * Stand-in for the TOS object storage SDK's exception (v3.g_2), which no registry serves. Unchecked,
 * as TosDownloadTask calls the client outside its try block.
 */
package v3;

public class g_2 extends RuntimeException {
    public g_2(String message, Throwable cause) {
        super(message, cause);
    }
}
