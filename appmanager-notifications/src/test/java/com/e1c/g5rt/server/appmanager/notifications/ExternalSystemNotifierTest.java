/*
 * Tests ExternalSystemNotifier against an external system faked in-process on a loopback
 * HttpServer. The fake has a token endpoint and an events endpoint, and both record each request's
 * path, Authorization header, content type and body into shared lists. Before calling the
 * notifier, each test sets mutable fields that choose the status codes, the token type and value,
 * and a path that never answers. Assertions then compare the recorded request sequence and bodies.
 * They cover token reuse and refresh, per-system tokens, timeouts, invalid tokens, empty
 * notifications, reachability and mapping errors.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.e1c.g5rt.app.manager.domain.application.subscriptions.AppManagerEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ApplicationState;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ApplicationStateChangedEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ChangeType;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.DataState;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.EventType;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.IEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.Notification;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.NotificationAddress;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ExternalSystemNotifierTest {
  /**
   * One event of each kind. The nulls for publication URI and project state let the JSON check
   * show that absent fields are left out.
   */
  private static final List<IEvent> EVENTS = List.of(
      new ApplicationStateChangedEvent("app-1", null, ApplicationState.RUNNING, null, DataState.READY),
      new AppManagerEvent(ChangeType.STARTED));

  /**
   * JUnit builds a fresh test instance for each test method, so each test gets its own notifier
   * and no token carries over between tests.
   */
  private final ExternalSystemNotifier notifier = new ExternalSystemNotifier();
  /**
   * Server threads append to these lists while the test thread reads them, hence
   * CopyOnWriteArrayList. Entries are "path authorization" and "content-type body", in arrival
   * order.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private final List<String> bodies = new CopyOnWriteArrayList<>();
  private HttpServer server;
  /**
   * The handlers read these settings on each request; tests change them before calling the
   * notifier.
   */
  private int tokenStatus = 200;
  private String tokenType = "Bearer";
  /**
   * When null, the token endpoint issues "token-N", where N is the number of requests recorded so
   * far.
   */
  private String idToken;
  private int notifyStatus = 200;
  /**
   * Requests to this path are recorded but never answered, which simulates a silent system.
   */
  private String silentPath;

  @BeforeEach
  void startExternalSystem() throws IOException {
    server = externalSystem();
  }

  /**
   * Port 0 lets the OS pick a free port, and backlog 0 means the system default. The method is
   * also used to start a second, independent system.
   */
  private HttpServer externalSystem() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/auth/oidc/token", exchange -> {
      // requests.size() is read before answer records this request, so the first token call yields
      // token-0. The fixed access_token "a" lets the assertions show that the Bearer header
      // carries id_token instead.
      String token = idToken != null ? idToken : "token-" + requests.size();
      answer(exchange, tokenStatus, "{\"id_token\":\"" + token + "\",\"access_token\":\"a\",\"token_type\":\""
          + tokenType + "\"}");
    });
    server.createContext("/events", exchange -> answer(exchange, notifyStatus, ""));
    server.start();
    return server;
  }

  @AfterEach
  void stopExternalSystem() {
    // Delay 0 stops at once, without waiting for open exchanges such as those a silent path leaves
    // unanswered.
    server.stop(0);
  }

  @Test
  void notifiesEventsWithBearerToken() throws IOException {
    // Two notifications go to the same address. The expected list has a single token request, so
    // the second call must reuse token-0.
    notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address());
    notifier.notifyExternalSystem(new Notification("sub-2", EVENTS.subList(1, 2)), address());

    assertEquals(List.of("/auth/oidc/token Basic Y2xpZW50OnNlY3JldA==", "/events Bearer token-0",
        "/events Bearer token-0"), requests);
    assertEquals("application/x-www-form-urlencoded grant_type=CLIENT_CREDENTIALS", bodies.get(0));
    String json = "application/json ";
    // Each body entry is "content-type body"; the prefix is checked first and then stripped before
    // parsing.
    assertEquals(json, bodies.get(1).substring(0, json.length()));
    ObjectMapper mapper = new ObjectMapper();
    // The bodies are compared as parsed trees, so key order does not matter. The expected JSON has
    // hyphenated keys, lower-case values and no keys for the null fields.
    assertEquals(mapper.readTree("{\"subscription-id\":\"sub-1\",\"events\":["
            + "{\"event-type\":\"application_state_changed\",\"application-id\":\"app-1\","
            + "\"application-state\":\"running\",\"data-state\":\"ready\"},"
            + "{\"event-type\":\"appmanager_state_changed\",\"appmanager-state\":\"started\"}]}"),
        mapper.readTree(bodies.get(1).substring(json.length())));
    // This body is compared as an exact string, so it also fixes the key order and the absence of
    // whitespace.
    assertEquals(json + "{\"subscription-id\":\"sub-2\",\"events\":[{\"event-type\":\"appmanager_state_changed\","
        + "\"appmanager-state\":\"started\"}]}", bodies.get(2));
  }

  @Test
  void fetchesNewTokenOnceOnUnauthorized() {
    // Every POST to /events gets 401. Trace: token-0 is issued and rejected. A new token request,
    // made when two requests are recorded, gives token-2, which is rejected too. No third attempt
    // may follow.
    notifyStatus = 401;

    notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address());

    assertEquals(List.of("/auth/oidc/token Basic Y2xpZW50OnNlY3JldA==", "/events Bearer token-0",
        "/auth/oidc/token Basic Y2xpZW50OnNlY3JldA==", "/events Bearer token-2"), requests);
  }

  @Test
  void keepsTokenOfEachExternalSystem() throws IOException {
    // Both servers append to this test's shared lists, so the sequence spans both systems. The
    // second token request (token-2) shows that the first system's token was not reused for
    // another port.
    HttpServer other = externalSystem();
    notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address());
    notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address(other));
    other.stop(0);

    assertEquals(List.of("/auth/oidc/token Basic Y2xpZW50OnNlY3JldA==", "/events Bearer token-0",
        "/auth/oidc/token Basic Y2xpZW50OnNlY3JldA==", "/events Bearer token-2"), requests);
  }

  @ParameterizedTest
  @ValueSource(strings = {"/auth/oidc/token", "/events"})
  void givesUpOnSilentExternalSystem(String path) {
    // The chosen endpoint records the request but never replies. The call must return within 20
    // seconds and must not throw, since assertTimeoutPreemptively rethrows what the executable
    // throws.
    silentPath = path;

    assertTimeoutPreemptively(Duration.ofSeconds(20),
        () -> notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address()));
  }

  @ParameterizedTest
  @CsvSource({"401, Bearer, token", "200, MAC, token", "200, Bearer, ' '"})
  void postsNothingWithoutValidToken(int status, String type, String token) {
    tokenStatus = status;
    tokenType = type;
    idToken = token;

    notifier.notifyExternalSystem(new Notification("sub-1", EVENTS), address());

    // Only the token request may be recorded, so no notification was posted.
    assertEquals(1, requests.size());
  }

  @Test
  void sendsNothingWithoutEvents() {
    // An empty event list must cause no HTTP traffic at all, not even a token request.
    notifier.notifyExternalSystem(new Notification("sub-1", List.of()), address());

    assertEquals(List.of(), requests);
  }

  @Test
  void checksReachability() throws IOException {
    assertNull(notifier.checkReachability(address()).error());

    int closedPort;
    // Binding to port 0 reserves a free port, which try-with-resources then closes. Connecting to
    // that port is expected to be refused with ConnectException.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    NotificationAddress closed = new NotificationAddress("http", "127.0.0.1", closedPort, "/events", "c", "s");
    assertInstanceOf(ConnectException.class, notifier.checkReachability(closed).error());
  }

  @Test
  void rejectsUnmappableEvents() {
    // This lambda IEvent claims the app-manager type but is not an AppManagerEvent. The second
    // event lacks its application id.
    IEvent unknown = () -> EventType.APPMANAGER_STATE_CHANGED;
    IEvent withoutId = new ApplicationStateChangedEvent(null, null, ApplicationState.STOPPED, null, null);

    // Each event goes into its own notification, so a throw from one cannot hide that the other
    // was accepted.
    for (IEvent event : List.of(unknown, withoutId)) {
      assertThrows(IllegalArgumentException.class,
          () -> NotificationMapper.toDto(new Notification("sub-1", List.of(event))));
    }
  }

  private NotificationAddress address() {
    return address(server);
  }

  private NotificationAddress address(HttpServer server) {
    return new NotificationAddress("http", "127.0.0.1", server.getAddress().getPort(), "/events", "client", "secret");
  }

  private void answer(HttpExchange exchange, int status, String body) throws IOException {
    // A missing Authorization header is recorded as the text null, through string concatenation.
    requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
    // The record is made before the silent check, so unanswered requests still count.
    bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (exchange.getRequestURI().getPath().equals(silentPath)) {
      return;
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // HttpExchange treats -1 as no response body, while 0 would mean a chunked body, so an empty
    // body is sent as -1.
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    // Closing ends the exchange; the silent path returns before this point and leaves the client
    // waiting.
    exchange.close();
  }
}
