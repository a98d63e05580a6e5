/*
 * Command-line driver that builds a NotificationAddress and a list of events from its arguments.
 * It takes the notifier from a Spring context that scans the notifications package, checks
 * reachability, and sends one notification only if the address is reachable.
 */
package com.e1c.g5rt.server.appmanager.example;

import com.e1c.g5rt.app.manager.domain.application.subscriptions.AppManagerEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ApplicationState;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ApplicationStateChangedEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ChangeType;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.IEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.Notification;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.NotificationAddress;
import com.e1c.g5rt.server.appmanager.app.api.application.IExternalSystemNotifier;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs the notifier as the application manager does: from its Spring context, through IExternalSystemNotifier.
 */
public final class NotifierExample {

  private NotifierExample() {
  }

  public static void main(String[] args) {
    // Seven fixed arguments come before the optional events; with fewer, the program prints usage
    // and exits with status 2.
    if (args.length < 7) {
      System.err.println("arguments: protocol host port path client-id client-secret subscription-id "
          + "[appmanager=<change type> | <application id>=<application state>]...");
      System.exit(2);
    }
    // A non-numeric port makes Integer.parseInt throw NumberFormatException.
    NotificationAddress address = new NotificationAddress(args[0], args[1], Integer.parseInt(args[2]), args[3],
        args[4], args[5]);
    List<IEvent> events = new ArrayList<>();
    for (int i = 7; i < args.length; i++) {
      // Limit 2 splits only at the first '=', so "app-1=running" gives ["app-1", "running"]. An
      // argument without '=' has no event[1] and throws ArrayIndexOutOfBoundsException.
      String[] event = args[i].split("=", 2);
      // Upper-casing lets lower-case names such as "started" match the enum constants; an unknown
      // name makes valueOf throw IllegalArgumentException.
      String value = event[1].toUpperCase();
      events.add("appmanager".equals(event[0]) ? new AppManagerEvent(ChangeType.valueOf(value))
          : new ApplicationStateChangedEvent(event[0], null, ApplicationState.valueOf(value), null, null));
    }

    // try-with-resources closes the context after the check or the send.
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext("com.e1c.g5rt.server.appmanager.notifications")) {
      // Lookup by type needs exactly one matching bean in the scanned context.
      IExternalSystemNotifier notifier = context.getBean(IExternalSystemNotifier.class);
      Exception error = notifier.checkReachability(address).error();
      if (error != null) {
        System.out.println(args[1] + ":" + args[2] + " is unreachable: " + error);
        return;
      }
      System.out.println(args[1] + ":" + args[2] + " is reachable");
      notifier.notifyExternalSystem(new Notification(args[6], events), address);
    }
  }
}
