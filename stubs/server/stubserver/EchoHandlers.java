// Stand-in for the app's server: "/echo" answers with what the request carried, for checking a
// transport end to end; a "code" param makes it refuse with that code and the "message" param.
package stubserver;

import com.google.gson.JsonObject;

final class EchoHandlers {
    private EchoHandlers() {
    }

    static void register(StubServer server) {
        server.handlers.put("/echo", call -> {
            int code = call.integer("code", StubServer.OK);
            if (code != StubServer.OK) {
                throw new StubServer.Refused(code, call.str("message"));
            }
            JsonObject echo = new JsonObject();
            echo.addProperty("uid", call.uid);
            echo.add("params", call.params);
            echo.add("headers", call.headers);
            return echo;
        });
    }
}
