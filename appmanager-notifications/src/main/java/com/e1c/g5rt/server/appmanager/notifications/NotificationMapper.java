/*
 * Turns a domain notification into its JSON DTO. Each event is mapped by its runtime class, and
 * enum values become lower-case strings.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.AppManagerEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.ApplicationStateChangedEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.IEvent;
import com.e1c.g5rt.app.manager.domain.application.subscriptions.Notification;

import java.util.List;
import java.util.stream.Collectors;

final class NotificationMapper {

  private NotificationMapper() {
  }

  static @Nonnull NotificationDto toDto(Notification notification) {
    List<EventDto> eventDtos = notification.getEvents()
        .stream()
        .map(NotificationMapper::toEventDto)
        .collect(Collectors.toList());

    return new NotificationDto(notification.getSubscriptionId(), eventDtos);
  }

  /**
   * Matches the two supported event classes in turn. Any other class throws
   * IllegalArgumentException, which aborts mapping of the whole notification.
   */
  private static @Nonnull EventDto toEventDto(IEvent event) {
    if (event instanceof ApplicationStateChangedEvent) {
      ApplicationStateChangedEvent appEvent = (ApplicationStateChangedEvent) event;
      // A null application id fails in build(). Null state enums become null strings, which the
      // DTO then leaves out of the JSON.
      return new ApplicationStateChangedEventDto.Builder()
          .withApplicationId(appEvent.getApplicationId())
          .withEventType(toWireName(event.getEventType()))
          .withPublicationUri(appEvent.getPublicationUri())
          .withApplicationState(toWireName(appEvent.getApplicationState()))
          .withProjectState(toWireName(appEvent.getProjectState()))
          .withDataState(toWireName(appEvent.getDataState()))
          .build();
    }

    if (event instanceof AppManagerEvent) {
      AppManagerEvent appManagerEvent = (AppManagerEvent) event;
      return new AppManagerEventDto(toWireName(event.getEventType()), toWireName(appManagerEvent.getChangeType()));
    }

    throw new IllegalArgumentException("Unknown type of event " + event.getClass());
  }

  /**
   * Returns null for null. Otherwise it lower-cases the constant's name and swaps hyphens for
   * underscores, so a constant named READY becomes "ready".
   */
  private static @Nullable String toWireName(Enum<?> enumValue) {
    return enumValue == null ? null : enumValue.name().toLowerCase().replace('-', '_');
  }
}
