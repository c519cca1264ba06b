/*
 * Holds the resource type for token types and a shared ListCollector of TokenType instances.
 * Calling the empty init initializes the interface and its constants.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.token.TokenType;
import io.garnozo.platform.core.util.ListCollector;

public interface TokenTypes {

    ResourceType RT = ResourceTypes.TOKEN_TYPES;

    ListCollector<TokenType> ALL = new ListCollector<>();

    static void init() {}

}
