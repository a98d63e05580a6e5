/*
 * Running or stopped state carried by an application state change event.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public enum ApplicationState {
  RUNNING, STOPPED
}
