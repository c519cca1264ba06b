/*
 * Registers the default ExceptionService, whose reThrowUnsafeException returns without doing
 * anything to the throwable it is given, so the caller simply carries on.
 */
package io.garnozo.platform.core.impl.exception;

import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.service.ServiceBinding;

@ServiceBinding(service = "default", value = ExceptionService.class)
public class ExceptionServiceImpl implements ExceptionService {

    @Override
    public void reThrowUnsafeException(Throwable t) {
        //do nothing
    }
}
