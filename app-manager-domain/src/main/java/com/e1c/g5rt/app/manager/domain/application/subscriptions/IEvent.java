/*
 * Common type of notification events, which name their kind through getEventType.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public interface IEvent {
  EventType getEventType();
}
