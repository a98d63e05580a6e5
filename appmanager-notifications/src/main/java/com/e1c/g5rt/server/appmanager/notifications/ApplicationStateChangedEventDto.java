/*
 * JSON payload for a change in one application's state. Instances are filled through the nested
 * builder because the constructor is private. The builder holds each value until build() checks
 * the application id, and the base constructor then rejects a null or empty event type. On output
 * the id and event type are always written, while the publication URI and the three state fields
 * are left out whenever they are null.
 */
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ExcludeFromObfuscation;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;

@ExcludeFromObfuscation
final class ApplicationStateChangedEventDto extends EventDto {
  private final String applicationId;
  private final String publicationUri;
  private final String applicationState;
  private final String projectState;
  private final String dataState;

  /**
   * Private, so instances come only from Builder.build(), which has already checked applicationId.
   */
  private ApplicationStateChangedEventDto(String applicationId, String publicationUri, String eventType,
      String applicationState, String projectState, String dataState) {
    super(eventType);
    this.applicationId = applicationId;
    this.publicationUri = publicationUri;
    this.applicationState = applicationState;
    this.projectState = projectState;
    this.dataState = dataState;
  }

  @JsonGetter(value = "application-id")
  public String getApplicationId() {
    return applicationId;
  }

  /**
   * NON_NULL drops the key entirely instead of writing null, and the three state getters below do
   * the same.
   */
  @JsonGetter(value = "publication-uri")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getPublicationUri() {
    return publicationUri;
  }

  @JsonGetter(value = "application-state")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getApplicationState() {
    return applicationState;
  }

  @JsonGetter(value = "project-state")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getProjectState() {
    return projectState;
  }

  @JsonGetter(value = "data-state")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getDataState() {
    return dataState;
  }

  /**
   * Setters may be called in any order and return the same builder; any value never set stays
   * null.
   */
  public static class Builder {

    private String applicationId;
    private String publicationUri;
    private String eventType;
    private String applicationState;
    private String projectState;
    private String dataState;

    public Builder withApplicationId(String applicationId) {
      this.applicationId = applicationId;
      return this;
    }

    public Builder withEventType(String eventType) {
      this.eventType = eventType;
      return this;
    }

    public Builder withPublicationUri(@Nullable String publicationUri) {
      this.publicationUri = publicationUri;
      return this;
    }

    public Builder withApplicationState(@Nullable String applicationState) {
      this.applicationState = applicationState;
      return this;
    }

    public Builder withProjectState(@Nullable String projectState) {
      this.projectState = projectState;
      return this;
    }

    public Builder withDataState(String dataState) {
      this.dataState = dataState;
      return this;
    }

    /**
     * Throws IllegalArgumentException for a null or empty application id, and the superclass
     * constructor throws the same for a null or empty event type; all other fields may stay null.
     */
    @Nonnull
    ApplicationStateChangedEventDto build() {
      if (this.applicationId == null || this.applicationId.isEmpty()) {
        throw new IllegalArgumentException("applicationId must not be null");
      }

      return new ApplicationStateChangedEventDto(applicationId, publicationUri, eventType, applicationState,
          projectState, dataState);
    }
  }
}
