/*
 * Base event payload that stores an event type, which must be neither null nor empty, and writes
 * it as "event-type" beside whatever keys each subclass adds.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ExcludeFromObfuscation;
import com.fasterxml.jackson.annotation.JsonGetter;

@ExcludeFromObfuscation
class EventDto {
  private final String eventType;

  EventDto(String eventType) {
    if (eventType == null || eventType.isEmpty()) {
      throw new IllegalArgumentException("eventType must not be null or empty");
    }
    this.eventType = eventType;
  }

  @JsonGetter(value = "event-type")
  public String getEventType() {
    return eventType;
  }
}
