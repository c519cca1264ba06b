/*
 * Describes the input for running a list of bulk operations in one provisioning call, together
 * with the application and environment they apply to, and a result list of BulkResult. Callers
 * fill the three Param fields on the nested Buildable and pass it on as a ProvisioningService.In.
 * The service reads the values back through the interface getters, each of which returns what its
 * Param holds.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.ioh.InputType;

import java.util.List;

/**
 * Runs a batch of bulk operations at once.
 */
public interface ResourceBulk
{
    interface In
        extends ProvisioningService.In<List<BulkResult>>
    {
        /**
         * The single InputType for this input; getInputType returns it, so every implementation,
         * Buildable included, reports the same type.
         */
        InputType<In>                          TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        List<BulkOperation>                    getOperations();
        Application                            getApplication();
        Environment                            getEnvironment();

        /**
         * Extends AbstractBuildable directly rather than ProvisioningRequestBuildable, and In does
         * not extend ProvisioningRequest, so no common request fields come with it.
         */
        class Buildable
            extends AbstractBuildable
            implements In
        {
            public final Param<List<BulkOperation>> operations  = new Param<>(this);
            public final Param<Application>         application = new Param<>(this);
            public final Param<Environment>         environment = new Param<>(this);

            @Override
            public List<BulkOperation> getOperations()
            {
                return this.operations.get();
            }
    
            @Override
            public Application getApplication()
            {
                return this.application.get();
            }
    
            @Override
            public Environment getEnvironment()
            {
                return this.environment.get();
            }
        }
    }
}
