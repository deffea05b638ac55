// Stand-in for the servers the project talks to (not here): the event-tracking server behind
// WBA_EVENT_URL and the attribution server behind the attribution client's URL setting. It runs on
// 127.0.0.1 on a free port, records each request, prints one line for it, and answers 200 with a
// small JSON body.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecordingServer {

    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String pathAndQuery;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String pathAndQuery, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.pathAndQuery = pathAndQuery;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + pathAndQuery + " (" + body.length + " bytes)";
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private static final String ANSWER = "{\"status\":\"ok\"}";

    public RecordingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** Waits, at most timeoutMs, until count requests have arrived; gives all of them. */
    public synchronized List<Request> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        long left;
        while (requests.size() < count && (left = end - System.nanoTime()) > 0) {
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return requests();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), body);
        System.out.println("[server] " + request);
        byte[] reply = ANSWER.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        synchronized (this) {
            requests.add(request);
            notifyAll();
        }
    }
}
