/**
 * Reaches the domain types through the api module's transitive requires.
 */
module com.e1c.g5rt.server.appmanager.example {
	requires com.e1c.g5rt.server.appmanager.app.api;
	requires spring.context;
}
