// Stand-in for the app's REST backend, which can't be had here: the endpoints of children, class circle, homework, questions and evaluations,
// answered from the server's State and this area's own data.
package backend;

import java.util.Map;

class ChildrenEndpoints {
    private final BackendServer server;

    ChildrenEndpoints(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
    }
}
