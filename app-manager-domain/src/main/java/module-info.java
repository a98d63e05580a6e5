/**
 * Exports only the subscriptions package and reads the annotations module for Nullable.
 */
module com.e1c.g5rt.app.manager.domain {
	requires com.e1c.annotations;

	exports com.e1c.g5rt.app.manager.domain.application.subscriptions;
}
