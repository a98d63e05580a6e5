/*
 * Events sent together for one subscription.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import java.util.List;

public final class Notification {
  private final String subscriptionId;
  private final List<IEvent> events;

  public Notification(String subscriptionId, List<IEvent> events) {
    this.subscriptionId = subscriptionId;
    // List.copyOf takes an unmodifiable snapshot that ignores later changes to the caller's list;
    // a null list or null element throws NullPointerException.
    this.events = List.copyOf(events);
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public List<IEvent> getEvents() {
    return events;
  }
}
