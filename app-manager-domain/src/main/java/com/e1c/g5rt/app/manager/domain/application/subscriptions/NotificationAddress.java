/*
 * Where and how to reach an external system. Protocol, host, port and path locate the endpoint,
 * and the client id and secret authenticate the token request. All values are stored as given,
 * with no check on nulls or the port range.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public final class NotificationAddress {
  private final String protocol;
  private final String address;
  private final int port;
  private final String path;
  private final String clientId;
  private final String clientSecret;

  public NotificationAddress(String protocol, String address, int port, String path, String clientId,
      String clientSecret) {
    this.protocol = protocol;
    this.address = address;
    this.port = port;
    this.path = path;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  public String getPath() {
    return path;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }
}
