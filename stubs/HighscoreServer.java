/*
 * Stand-in for the game's highscore server, which is not part of this project. It is plain
 * Java SE on the JDK's own HTTP server, run with no build step:
 *
 *     java stubs/HighscoreServer.java PORT [label address]
 *
 * The game posts "score name" (UTF-8). The stand-in keeps every score it is sent, for as long as
 * it runs, and answers with that score's rank among them, followed by "|label|address" when it
 * was started with a promotion.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HighscoreServer {

    public static void main(String[] args) throws Exception {
        List<Integer> scores = new ArrayList<>();
        String promo = args.length > 2 ? "|" + args[1] + "|" + args[2] : "";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int blank = body.indexOf(' ');
            int score = Integer.parseInt(body.substring(0, blank));
            String name = body.substring(blank + 1);
            String reply;
            synchronized (scores) {
                int rank = 1;
                for (int other : scores)
                    if (other > score)
                        rank++;
                scores.add(score);
                reply = name + ": " + score + " is number " + rank + " of " + scores.size() + promo;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Highscore server on http://localhost:" + args[0] + "/" + promo);
    }
}
