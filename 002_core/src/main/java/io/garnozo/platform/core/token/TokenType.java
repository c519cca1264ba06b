/*
 * Named resource describing a kind of token, with a code hash type id and an expiry length in
 * milliseconds; FIELDS adds no query fields.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface TokenType extends ResourceWithName {

  Fields.I FIELDS = new Fields.I();

  String getCodeHashTypeId();

  long getExpireInMillis();

  interface Fields<Q extends TokenType> extends Resource.Fields<Q> {

    class I implements Fields<TokenType> {

      private I() { }

    }

  }

}
