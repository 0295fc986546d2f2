/*
 * Part of the backend stand-in (see BackendServer): one request's parameters, file parts and session.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

public class Request {
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final BackendServer server;

    Request(BackendServer server) {
        this.server = server;
    }

    /** A parameter, "" when it was not sent. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public int intParam(String name) {
        return Integer.parseInt(param(name));
    }

    /** The content of a file part, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The logged-in user of the "token" parameter; refused with 20200 without a valid token. */
    public String user() {
        String user = server.userOf(param("token"));
        if (user == null) {
            throw new BackendServer.Refused(20200, "无效token,请重新登录一下");
        }
        return user;
    }
}
