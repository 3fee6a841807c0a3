// Stand-in for the app's REST backend, which can't be had here: the endpoints of chat and contacts (rooms, groups, invites, school messages),
// answered from the server's State and this area's own data.
package backend;

import java.util.Map;

class ChatEndpoints {
    private final BackendServer server;

    ChatEndpoints(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
    }
}
