// Stand-in for the external system that the notifier calls, which is not here: a loopback HTTP server that gives
// bearer tokens to one client and prints the notifications that it receives. The JDK runs it as it is:
//   java stubs/ExternalSystem.java <port> <client id> <client secret>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalSystem {
  private static final SecureRandom RANDOM = new SecureRandom();

  public static void main(String[] args) throws IOException {
    String credentials = "Basic " + encode((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
    Set<String> tokens = ConcurrentHashMap.newKeySet();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (!"POST".equals(exchange.getRequestMethod())) {
        answer(exchange, 405, "");
      } else if (path.equals("/auth/oidc/token")) {
        if (authorization.equals(credentials) && body.equals("grant_type=CLIENT_CREDENTIALS")) {
          byte[] random = new byte[24];
          RANDOM.nextBytes(random);
          String token = encode(random);
          tokens.add(token);
          answer(exchange, 200, "{\"id_token\":\"" + token + "\",\"access_token\":\"" + token
              + "\",\"token_type\":\"Bearer\"}");
        } else {
          System.out.println("token refused: wrong client credentials or grant");
          answer(exchange, 401, "");
        }
      } else if (authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7))) {
        System.out.println(path + " " + body);
        answer(exchange, 200, "");
      } else {
        System.out.println(path + " refused: not a bearer token that was issued here");
        answer(exchange, 401, "");
      }
    });
    server.start();
    System.out.println("external system stand-in listening on 127.0.0.1:" + args[0]);
  }

  private static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  private static void answer(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
