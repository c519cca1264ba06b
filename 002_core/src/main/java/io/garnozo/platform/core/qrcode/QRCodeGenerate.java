/*
 * Declares the input and output of a QR code generation request: the input carries the text plus a
 * width and height, and the output exposes the rendered image as bytes.
 */
package io.garnozo.platform.core.qrcode;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.IntegerParam;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface QRCodeGenerate {

  class In extends AbstractBuildable implements Input<Out> {

    /**
     * Shared type token returned by getInputType, so every In reports the same input type.
     */
    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    /**
     * Width and height are both built from this config, which copies the default integer config
     * with its null value set to 200.
     */
    private static final ParamConfig<Integer> DEFAULT_SIZE =
        new ParamConfig.Builder<>(IntegerParam.DEFAULT_CONFIG)
            .setNullValue(200)
            .build();

    public final StringParam text = new StringParam(this);
    public final IntegerParam width = new IntegerParam(this, DEFAULT_SIZE);
    public final IntegerParam height = new IntegerParam(this, DEFAULT_SIZE);


    @Override
    public InputType<In> getInputType() {
      return REQUEST_TYPE;
    }
  }

  interface Out {

    byte[] getImage();
  }
}
