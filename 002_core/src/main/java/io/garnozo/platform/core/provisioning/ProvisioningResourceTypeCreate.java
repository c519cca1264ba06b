package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

/**
 * Input to create a ProvisioningResourceType.
 */
public interface ProvisioningResourceTypeCreate
{
    /**
     * Input that carries the slug of the new type. It yields the stored ProvisioningResourceType.
     */
    interface In
        extends Input<ProvisioningResourceType>
    {
        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        String getSlug();

        class Buildable
            extends AbstractBuildable
            implements In
        {
            public final StringParam slug = new StringParam(this);

            @Override
            public String getSlug()
            {
                return this.slug.get();
            }
        }
    }
}
