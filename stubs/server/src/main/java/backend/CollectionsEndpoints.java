// Stand-in for the app's REST backend, which can't be had here: the endpoints of collections, favourites, help, dealers, orders and delivery addresses,
// answered from the server's State and this area's own data.
package backend;

import java.util.Map;

class CollectionsEndpoints {
    private final BackendServer server;

    CollectionsEndpoints(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
    }
}
