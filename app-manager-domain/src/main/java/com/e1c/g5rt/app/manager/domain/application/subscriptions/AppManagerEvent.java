/*
 * Event about the application manager itself: getEventType always returns
 * APPMANAGER_STATE_CHANGED, and the event carries the change type given to the constructor, stored
 * without a null check.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public final class AppManagerEvent implements IEvent {
  private final ChangeType changeType;

  public AppManagerEvent(ChangeType changeType) {
    this.changeType = changeType;
  }

  @Override
  public EventType getEventType() {
    return EventType.APPMANAGER_STATE_CHANGED;
  }

  public ChangeType getChangeType() {
    return changeType;
  }
}
