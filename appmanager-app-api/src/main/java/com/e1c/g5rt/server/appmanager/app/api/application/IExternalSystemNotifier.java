package com.e1c.g5rt.server.appmanager.app.api.application;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.Notification;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.NotificationAddress;

/**
 * No checked exceptions are declared. Reachability errors come back in the result, and
 * notifyExternalSystem returns nothing to its caller.
 */
public interface IExternalSystemNotifier {
  ConnectionCheckResult checkReachability(NotificationAddress address);

  void notifyExternalSystem(Notification notification, NotificationAddress address);

  /**
   * The result of a reachability check: the connect error, or null when the address is reachable.
   */
  record ConnectionCheckResult(@Nullable Exception error) {
  }
}
