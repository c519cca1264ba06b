/*
 * Immutable resource that holds an asymmetric key pair together with a slug and a display name.
 * Instances are made through the nested Builder: builder() starts it with a resource type and
 * instance id, the setters fill the fields, and build() copies them into final fields. The key
 * setters and key getters are package-private, so only classes in this package, such as the crypto
 * manager and the Cryptos registry, can supply or read the keys.
 */
package io.garnozo.platform.core.impl.crypto;

import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CryptoImpl extends JavaResource implements Crypto {

    public static CryptoImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new CryptoImpl.Builder(resourceType, instanceId);
    }

    /**
     * JavaResource handles the resource type and instance id. Each setter returns this for
     * chaining, and any field left unset stays null in the built instance.
     */
    public static class Builder extends JavaResource.Builder {
        private PrivateKey privateKey;
        private PublicKey publicKey;
        private String slug;
        private String name;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public CryptoImpl build() {
            return new CryptoImpl(this);
        }

        /**
         * Package-private, so keys can be attached only from within this package, as Cryptos does.
         */
        CryptoImpl.Builder setPrivateKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        CryptoImpl.Builder setPublicKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public CryptoImpl.Builder setSlug(String slug) {
            this.slug = slug;
            return this;
        }

        public CryptoImpl.Builder setName(String name) {
            this.name = name;
            return this;
        }

    }

    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    private final String slug;
    private final String name;

    /**
     * Values are read from the builder once, at construction, so changing the builder afterwards
     * does not affect an instance already built.
     */
    private CryptoImpl(CryptoImpl.Builder builder) {
        super(builder);
        this.privateKey = builder.privateKey;
        this.publicKey = builder.publicKey;
        this.slug = builder.slug;
        this.name = builder.name;
    }

    /**
     * The manager reaches the keys through this accessor after casting a Crypto to this class.
     */
    PublicKey getPublicKey() {
        return this.publicKey;
    }

    PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    @Override
    public String getSlug() {
        return this.slug;
    }

    @Override
    public String getName() {
        return name;
    }
}
