/*
 * Describes the input for producing a Hash: the hash type resource to use and the plain text to
 * hash, with getInputType always returning the single shared REQUEST_TYPE token.
 */
package io.garnozo.platform.core.crypto.hash;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface HashGenerate {

  class In extends AbstractBuildable implements Input<Hash> {

    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    public final ResourceParam<HashType> hashType = new ResourceParam<>(this);

    public final StringParam plainText = new StringParam(this);

    @Override
    public InputType<In> getInputType() {
      return REQUEST_TYPE;
    }

  }

}
