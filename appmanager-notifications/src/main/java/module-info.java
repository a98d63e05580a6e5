/**
 * Declares the annotation, Jackson, HTTP client, logging and Spring modules this notification
 * module depends on.
 */
module com.e1c.g5rt.server.appmanager.notifications {
	requires com.e1c.annotations;
	requires com.e1c.g5i18n;
	requires com.e1c.g5rt.app.manager.domain;
	requires com.e1c.g5rt.server.appmanager.app.api;
	requires com.fasterxml.jackson.annotation;
	requires com.fasterxml.jackson.core;
	requires com.fasterxml.jackson.databind;
	requires com.google.common;
	requires java.net.http;
	requires org.slf4j;
	requires spring.beans;
	requires spring.context;
	requires spring.core;
	requires spring.web;

	// Opens the package to reflection so Jackson can read the DTOs and Spring can create the
	// service bean.
	opens com.e1c.g5rt.server.appmanager.notifications to
		com.e1c.g5i18n, com.fasterxml.jackson.databind, spring.beans, spring.context, spring.core;
}
