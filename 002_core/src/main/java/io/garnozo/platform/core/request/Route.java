/*
 * Resource that maps a request to its input class and to the id of the action that handles it;
 * FIELDS is the shared field set.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.resource.Resource;

public interface Route extends Resource {

    Fields.I FIELDS = new Fields.I();

    Class<? extends Input<?>> getRequestClass();

    String getActionId();

    interface Fields<Q extends Route> extends Resource.Fields<Q> {

        class I implements Fields<Route> {
            private I() {
            }
        }
    }
}
