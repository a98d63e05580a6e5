// Stand-in for the maker's annotation, which no registry serves: a marker with no members.
package com.e1c.annotations;

public @interface ParametersAreNonnullByDefault {
}
