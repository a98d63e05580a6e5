/*
 * JSON payload for an event about the app manager itself. It adds one required state string,
 * written as "appmanager-state", to the event type that the base class already checks and writes.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ExcludeFromObfuscation;
import com.fasterxml.jackson.annotation.JsonGetter;

@ExcludeFromObfuscation
class AppManagerEventDto extends EventDto {
  private final String state;

  AppManagerEventDto(String eventType, String state) {
    super(eventType);
    if (state == null || state.isEmpty()) {
      throw new IllegalArgumentException("state must not be null or empty");
    }
    this.state = state;
  }

  @JsonGetter(value = "appmanager-state")
  public String getAppManagerState() {
    return state;
  }
}
