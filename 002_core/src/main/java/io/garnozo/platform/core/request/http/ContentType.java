/*
 * Declares the named content-type resource, whose query fields are exactly the named-resource
 * fields, shared through one FIELDS instance.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface ContentType extends ResourceWithName
{

    public static interface Fields<Q extends ContentType> extends ResourceWithName.Fields<Q>
    {

        public static class I implements Fields<ContentType>
        {

            private I()
            {}

        }

    }

    public static final Fields.I FIELDS = new Fields.I();

}
