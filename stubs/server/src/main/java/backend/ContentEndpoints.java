// Stand-in for the app's REST backend, which can't be had here: the endpoints of games, resources, the box, the shop, training and news,
// answered from the server's State and this area's own data.
package backend;

import java.util.Map;

class ContentEndpoints {
    private final BackendServer server;

    ContentEndpoints(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
    }
}
