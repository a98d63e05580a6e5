/**
 * Makes parameters in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.server.appmanager.notifications;

import com.e1c.annotations.ParametersAreNonnullByDefault;
