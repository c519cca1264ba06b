/*
 * Token type defined in code, holding a name, the hash type used for token codes and a default
 * lifetime. The values are set through a Builder and copied into final fields when build is
 * called. getCodeHashTypeId exposes only the hash type's id, which TokenCreateHandler requires and
 * uses to hash codes. getExpireInMillis is the lifetime TokenPersistable falls back to when a
 * request asks for 0.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.crypto.hash.HashType;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.token.TokenType;

public class TokenTypeImpl extends JavaResource implements TokenType {

    private final String name;
    private final HashType codeHashType;
    private final long expireInMillis;

    public static TokenTypeImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new TokenTypeImpl.Builder(resourceType, instanceId);
    }

    private TokenTypeImpl(TokenTypeImpl.Builder builder) {
        super(builder);
        this.name = builder.name;
        this.codeHashType = builder.codeHashType;
        this.expireInMillis = builder.expireInMillis;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCodeHashTypeId() {
        // TokenCreateHandler rejects the type with a missing codeHashType if this value is null or
        // empty, so a type built without setCodeHashType cannot create tokens.
        return Resource.idOrNull(codeHashType);
    }

    @Override
    public long getExpireInMillis() {
        return expireInMillis;
    }

    /**
     * Each setter returns the builder so calls can be chained. Fields that are never set stay null
     * or 0 in the built type.
     */
    public static class Builder extends JavaResource.Builder<TokenType> {

        private String name;

        private HashType codeHashType;

        /**
         * A value of 0 means there is no default lifetime: tokens of this type created without an
         * explicit lifetime get no expiresAt.
         */
        private long expireInMillis;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public TokenTypeImpl build() {
            return new TokenTypeImpl(this);
        }

        public TokenTypeImpl.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public TokenTypeImpl.Builder setCodeHashType(HashType codeHashType) {
            this.codeHashType = codeHashType;
            return this;
        }

        public TokenTypeImpl.Builder setExpireInMillis(long expireInMillis) {
            this.expireInMillis = expireInMillis;
            return this;
        }

    }

}
