/*
 * Delivers subscription notifications as JSON to an external HTTP endpoint, authenticating with a
 * bearer token obtained from the same host. notifyExternalSystem first looks for a cached token
 * and fetches one with client-credentials Basic auth when none is cached. It then serializes the
 * notification and posts it. The shared token cache is keyed by protocol, host, port and
 * credentials, so the endpoint path plays no part in it. HTTP, I/O and serialization failures are
 * logged rather than thrown.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.Notification;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.NotificationAddress;
import com.e1c.g5rt.server.appmanager.app.api.application.IExternalSystemNotifier;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

@Service("AppManager.Notifications.ExternalSystemNotifier")
public class ExternalSystemNotifier implements IExternalSystemNotifier {
  /**
   * Used as the TCP connect timeout, the HTTP connect timeout and the per-request timeout alike;
   * checkReachability passes it as 10000 ms.
   */
  private static final Duration TIMEOUT = Duration.ofSeconds(10);
  private static final Logger LOGGER = LoggerFactory.getLogger(ExternalSystemNotifier.class);
  private static final String BEARER_TOKEN_TYPE = "Bearer";
  private static final String TOKEN_PATH = "/auth/oidc/token";

  private final ObjectMapper objectMapper;

  /**
   * A List key compares element by element, so two addresses with equal protocol, host, port,
   * client id and secret share one cached token.
   */
  private final Map<List<Object>, String> authTokens = new ConcurrentHashMap<>();

  public ExternalSystemNotifier() {
    this.objectMapper = new ObjectMapper();
  }

  /**
   * Only opens and closes a TCP connection within the timeout, with no HTTP exchange. A null
   * exception in the result marks success; otherwise it carries the IOException, including a
   * timeout.
   */
  @Override
  public IExternalSystemNotifier.ConnectionCheckResult checkReachability(NotificationAddress address) {
    InetSocketAddress socketAddress = new InetSocketAddress(address.getAddress(), address.getPort());
    try (Socket socket = new Socket()) {
      socket.connect(socketAddress, (int) TIMEOUT.toMillis());
      return new IExternalSystemNotifier.ConnectionCheckResult(null);
    } catch (IOException e) {
      return new IExternalSystemNotifier.ConnectionCheckResult(e);
    }
  }

  /**
   * Does nothing for a notification with no events. The lookup and the fetch are not atomic, so
   * concurrent calls for one address may each fetch a token, and the last put wins.
   */
  public void notifyExternalSystem(Notification notification, NotificationAddress address) {
    if (notification.getEvents().isEmpty()) {
      return;
    }

    LOGGER.debug("notifyExternalSystem addr={} subscriptionId={} events count={}", address,
        notification.getSubscriptionId(), notification.getEvents().size());

    String authToken = authTokens.get(tokenKey(address));
    if (authToken == null) {
      authToken = fetchAuthToken(address);
    }
    // Null here means fetchAuthToken already logged its failure, so the notification is dropped.
    if (authToken == null) {
      return;
    }

    Optional<String> json = toJson(notification);
    if (json.isEmpty()) {
      return;
    }

    sendNotification(json.get(), address, authToken);
  }

  /**
   * Builds the target URI from the address, including its path, and creates a new HTTP/1.1 client
   * for each call. On a 401 it discards the token, fetches a fresh one and retries once; a second
   * 401 is only logged.
   */
  private void sendNotification(String notificationJson, NotificationAddress address, String authToken) {
    URI uri = UriComponentsBuilder.newInstance()
        .scheme(address.getProtocol().toLowerCase())
        .port(address.getPort())
        .host(address.getAddress())
        .path(address.getPath())
        .build()
        .toUri();

    HttpClient httpClient = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(TIMEOUT)
        .build();

    HttpRequest request = buildRequest(notificationJson, uri, authToken);

    try {
      HttpResponse<String> httpResponse = httpClient.send(request,
          HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      if (httpResponse.statusCode() == HttpStatus.UNAUTHORIZED.value()) {
        // Two-argument remove deletes the entry only while it still holds this stale token, so a
        // newer token stored meanwhile by another thread is kept.
        authTokens.remove(tokenKey(address), authToken);
        authToken = fetchAuthToken(address);
        if (authToken == null) {
          return;
        }

        request = buildRequest(notificationJson, uri, authToken);
        httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      }
      // Any status other than 200, including other 2xx codes, is logged as a failure.
      if (httpResponse.statusCode() != HttpStatus.OK.value()) {
        LOGGER.warn("Cannot notify external system about application state changes at {} failed with code {}.",
            uri, httpResponse.statusCode());
      }
    } catch (IOException e) {
      LOGGER.warn("Cannot notify external system about application state changes at {}.",
          uri, e);
    } catch (InterruptedException e) {
      // Re-sets the interrupt flag so code higher up can still see the interruption.
      Thread.currentThread().interrupt();
      LOGGER.debug("Interrupted on notifying external system about application state changes at {}.",
          uri, e);
    }
  }

  private @Nonnull HttpRequest buildRequest(String notificationJson, URI uri, String authToken) {
    return HttpRequest.newBuilder(uri)
        .timeout(TIMEOUT)
        .headers("Authorization", BEARER_TOKEN_TYPE + " " + authToken, "Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(notificationJson))
        .build();
  }

  /**
   * Requests a token from the fixed path on the address's own scheme, host and port, sending the
   * client id and secret as Basic credentials with a client-credentials form body. It caches and
   * returns the id_token, not the access token, only when the type is Bearer in any case and the
   * id_token is not blank. Every failure yields null.
   */
  private @Nullable String fetchAuthToken(NotificationAddress address) {
    URI uri = UriComponentsBuilder.newInstance()
        .scheme(address.getProtocol().toLowerCase())
        .port(address.getPort())
        .host(address.getAddress())
        .path(TOKEN_PATH)
        .build()
        .toUri();

    HttpClient httpClient = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(TIMEOUT)
        .build();

    HttpRequest request = HttpRequest.newBuilder(uri)
        .timeout(TIMEOUT)
        .headers("Authorization", "Basic " + encodeBasicAuth(address.getClientId(), address.getClientSecret()),
            "Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("grant_type=CLIENT_CREDENTIALS"))
        .build();

    try {
      HttpResponse<String> httpResponse = httpClient.send(request,
          HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
      if (httpResponse.statusCode() != HttpStatus.OK.value()) {
        LOGGER.warn(
            "Cannot get auth token to notify external system about application state changes at {} failed with "
                + "code {}.", uri, httpResponse.statusCode());
        return null;
      }

      // A body that is not valid JSON makes readValue throw an IOException, which the catch below
      // handles.
      OidcResponseDto oidcResponseDto = objectMapper.readValue(httpResponse.body(), OidcResponseDto.class);
      if (!BEARER_TOKEN_TYPE.equalsIgnoreCase(oidcResponseDto.getTokenType())) {
        LOGGER.warn("Unknown token_type ({}) received from {} when tried to get an auth token to notify external"
                + " system about application state changes.", oidcResponseDto.getTokenType(), uri);
        return null;
      }

      if (oidcResponseDto.getIdToken() == null || oidcResponseDto.getIdToken().isBlank()) {
        LOGGER.warn("An empty id_token received from {} when tried to get an auth token to notify external"
            + " system about application state changes.", uri);
        return null;
      }

      authTokens.put(tokenKey(address), oidcResponseDto.getIdToken());
      return oidcResponseDto.getIdToken();
    } catch (IOException e) {
      LOGGER.warn("Cannot get auth token to notify external system about application state changes at {}.",
          uri, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      LOGGER.debug("Interrupted on getting auth token to notify external system about application state changes at"
          + " {}.", uri, e);
    }
    return null;
  }

  /**
   * Returns empty after logging when Jackson cannot write the DTO; an event of an unknown class
   * instead makes the mapper throw, and that exception is not caught here.
   */
  private @Nonnull Optional<String> toJson(Notification notification) {
    NotificationDto dto = NotificationMapper.toDto(notification);
    try {
      return Optional.of(objectMapper.writeValueAsString(dto));
    } catch (JsonProcessingException e) {
      LOGGER.error("Cannot serialize data to notify external system.", e);
      return Optional.empty();
    }
  }

  /**
   * Lower-casing the protocol makes "HTTP" and "http" share one entry; the port is boxed into the
   * list.
   */
  private static @Nonnull List<Object> tokenKey(NotificationAddress address) {
    return Arrays.asList(address.getProtocol().toLowerCase(), address.getAddress(), address.getPort(),
        address.getClientId(), address.getClientSecret());
  }

  /**
   * Joins id and secret with a colon and Base64-encodes the UTF-8 bytes as HTTP Basic auth
   * expects; for example, id a and secret b give YTpi.
   */
  private @Nonnull String encodeBasicAuth(String clientId, String clientSecret) {
    String unencodedCredentials = clientId + ":" + clientSecret;
    byte[] encodedCredentials = Base64.getEncoder().encode(unencodedCredentials.getBytes(StandardCharsets.UTF_8));
    return new String(encodedCredentials, StandardCharsets.UTF_8);
  }
}
