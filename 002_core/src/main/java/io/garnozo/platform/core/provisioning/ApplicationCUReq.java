/*
 * Package-private base for create or update requests about an application, carrying a name,
 * reference id and base URL as string params.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;

interface ApplicationCUReq
{
    String getName();

    String getReferenceId();

    String getBaseUrl();

    /**
     * Abstract, so only concrete subclasses in this package can be built; each getter returns its
     * param's current value.
     */
    abstract class Buildable
        extends AbstractBuildable
        implements ApplicationCUReq
    {
        public final StringParam name = new StringParam(this);

        public final StringParam referenceId = new StringParam(this);

        public final StringParam baseUrl = new StringParam(this);

        @Override
        public String getName()
        {
            return name.get();
        }

        @Override
        public String getReferenceId()
        {
            return referenceId.get();
        }

        @Override
        public String getBaseUrl()
        {
            return baseUrl.get();
        }
    }
}
