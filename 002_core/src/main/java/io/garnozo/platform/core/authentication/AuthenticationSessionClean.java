/*
 * Describes an input that asks for user sessions to be cleaned up by id. Its output reports how
 * many sessions were cleaned.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

import java.util.Collection;

public interface AuthenticationSessionClean {

  interface Out {
    int getCleanedCount();
  }

  class In extends AbstractBuildable implements Input<Out> {
    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    /**
     * Holds the ids of the sessions to clean. getSessionIds reads them back.
     */
    public final ListParam<String> sessionIds = new ListParam<>(this);

    @Override
    public InputType<In> getInputType() {
      return REQUEST_TYPE;
    }

    public Collection<String> getSessionIds() {
      return this.sessionIds.get();
    }
  }
}
