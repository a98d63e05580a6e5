/*
 * JSON payload for one notification, holding the subscription id as "subscription-id" and the
 * event payloads as "events".
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ExcludeFromObfuscation;
import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.ArrayList;
import java.util.List;

@ExcludeFromObfuscation
class NotificationDto {
  private final String subscriptionId;

  private final List<EventDto> events;

  NotificationDto(String subscriptionId, List<EventDto> events) {
    this.subscriptionId = subscriptionId;
    // Copies the list so that later changes to the caller's list do not alter what is serialized.
    this.events = new ArrayList<>(events);
  }

  @JsonGetter(value = "subscription-id")
  public String getSubscriptionId() {
    return subscriptionId;
  }

  @JsonGetter(value = "events")
  public List<EventDto> getEvents() {
    return events;
  }

}
