/*
 * Tag that getEventType returns; each event class here returns one fixed value.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public enum EventType {
  APPLICATION_STATE_CHANGED, APPMANAGER_STATE_CHANGED
}
