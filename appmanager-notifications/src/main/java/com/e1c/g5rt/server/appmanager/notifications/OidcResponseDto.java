/*
 * Holds the fields read from a token endpoint's JSON reply; the notifier reads the id token and
 * the token type.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ExcludeFromObfuscation;
import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@ExcludeFromObfuscation
class OidcResponseDto {
  private final String idToken;
  private final String accessToken;
  private final String tokenType;

  /**
   * Jackson builds the object through this constructor, matching the snake_case keys; a key
   * missing from the reply leaves its field null.
   */
  @JsonCreator
  OidcResponseDto(@JsonProperty("id_token") String idToken, @JsonProperty("access_token") String accessToken,
      @JsonProperty("token_type") String tokenType) {
    this.idToken = idToken;
    this.accessToken = accessToken;
    this.tokenType = tokenType;
  }

  @Nullable
  public String getIdToken() {
    return idToken;
  }

  @Nullable
  public String getTokenType() {
    return tokenType;
  }

  @Nullable
  public String getAccessToken() {
    return accessToken;
  }
}
