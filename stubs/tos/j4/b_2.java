/*
 * Stand-in for the TOS object storage SDK's "get object" request (j4.b_2), which no registry serves,
 * with its members named as TosDownloadTask calls them: new b_2().n(bucket).o(key).
 */
package j4;

public class b_2 {
    private String bucket;
    private String key;

    /** Sets the bucket. */
    public b_2 n(String bucket) {
        this.bucket = bucket;
        return this;
    }

    /** Sets the object key. */
    public b_2 o(String key) {
        this.key = key;
        return this;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}
