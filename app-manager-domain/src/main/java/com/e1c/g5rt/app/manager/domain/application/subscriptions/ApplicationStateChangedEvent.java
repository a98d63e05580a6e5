/*
 * Immutable event about one application. Its type is always APPLICATION_STATE_CHANGED. It carries
 * the application id plus an optional publication URI and optional application, project and data
 * states. Every field is set once in the constructor and read through plain getters.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nullable;

public final class ApplicationStateChangedEvent implements IEvent {
  private final String applicationId;
  private final String publicationUri;
  private final ApplicationState applicationState;
  private final ProjectState projectState;
  private final DataState dataState;

  /**
   * Any of the four optional arguments may be null to leave that part unreported. The id is stored
   * as given; the test expects the mapper, not this class, to reject a null id.
   */
  public ApplicationStateChangedEvent(String applicationId, @Nullable String publicationUri,
      @Nullable ApplicationState applicationState, @Nullable ProjectState projectState,
      @Nullable DataState dataState) {
    this.applicationId = applicationId;
    this.publicationUri = publicationUri;
    this.applicationState = applicationState;
    this.projectState = projectState;
    this.dataState = dataState;
  }

  @Override
  public EventType getEventType() {
    return EventType.APPLICATION_STATE_CHANGED;
  }

  public String getApplicationId() {
    return applicationId;
  }

  @Nullable
  public String getPublicationUri() {
    return publicationUri;
  }

  @Nullable
  public ApplicationState getApplicationState() {
    return applicationState;
  }

  @Nullable
  public ProjectState getProjectState() {
    return projectState;
  }

  @Nullable
  public DataState getDataState() {
    return dataState;
  }
}
