/*
 * Defines provisioning attributes as constants, with an immutable Impl class and a builder that
 * creates them. Each Impl copies its values from the builder at construction, and derives its id,
 * sub-attribute ids and read-only flag there. When the builder is given a wrapped attribute, build
 * returns a WrapperAttributeJava instead. Its getters use the builder's own value and fall back to
 * the wrapped attribute's value when the builder left it unset. ALL_ATTRIBUTES is the collection
 * that AttributeManagerImpl serves through a value repository.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.provisioning.Attribute;
import io.garnozo.platform.core.provisioning.AttributeType;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.ReadFunction;
import io.garnozo.platform.core.provisioning.WriteFunction;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

public interface Attributes {
    ResourceType RT = ResourceTypes.PROV_ATTRIBUTES;

    /**
     * ID reads the resource's own id and sets no write function, so isReadOnly returns true for
     * it. No name is set, so getName returns null.
     */
    Attribute<ProvisioningResource, String> ID = new Impl.Builder<ProvisioningResource, String>(
            RT, "1"
    )
            .setPath("id")
            .setReferenceId("id")
            .setAttributeType(AttributeTypes.STRING)
            .setReadFunction((rc, r, i, rq) -> r.getId())
            .setProvisioningResourceType(ProvisioningResourceTypes.BASE_RESOURCE)
            .build();

    /**
     * AttributeManagerImpl serves only the attributes listed here. A new constant must be added to
     * this list to be visible through that manager.
     */
    Collection<Attribute<?, ?>> ALL_ATTRIBUTES = List.of(ID);

    /**
     * Fields are final and set only from a Builder. getReadFunction, getWriteFunction and
     * getSubAttributes are not on the Attribute interface; callers reach them by casting to Impl.
     */
    class Impl<R extends ProvisioningResource, T> implements Attribute<R, T> {
        private final String id;
        private final String name;
        private final boolean multiValued;
        private final Collection<? extends Attribute<?, ?>> subAttributes;
        /**
         * The id list is derived once from subAttributes, with null entries dropped.
         */
        private final Collection<String> subAttributeIds;
        private final ReadFunction<R, T> readFunction;
        private final WriteFunction<R, T> writeFunction;
        private final boolean readOnly;
        private final String pkg;
        private final String path;
        private final AttributeType attributeType;
        private final String referenceId;
        private final ProvisioningResourceType provisioningResourceType;

        private Impl(Builder<R, T> builder) {
            this.id = builder.resourceType.getResourceId(builder.instanceId);
            this.name = builder.name;
            this.multiValued = builder.multiValued;
            this.subAttributes = builder.subAttributes;
            // This uses only this builder's sub-attributes. A wrapper that inherits sub-attributes
            // from its wrapped attribute still reports the ids computed here.
            this.subAttributeIds = Resource.idsExcludingNull(this.subAttributes);
            this.readFunction = builder.readFunction;
            this.writeFunction = builder.writeFunction;
            this.pkg = builder.pkg;
            this.path = builder.path;
            this.attributeType = builder.attributeType;
            this.provisioningResourceType = builder.provisioningResourceType;
            this.referenceId = builder.referenceId;
            // Read-only is decided solely by whether this builder set a write function.
            // WrapperAttributeJava does not override isReadOnly, so a wrapper without its own
            // write function reports read-only even when getWriteFunction falls back to the
            // wrapped attribute's function.
            this.readOnly = this.writeFunction == null;
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isMultiValued() {
            return this.multiValued;
        }

        /**
         * This getter is package-private, so AttributeManagerImpl in the same package can call it
         * through Attributes.Impl::getSubAttributes, and WrapperAttributeJava can override it.
         */
        Collection<? extends Attribute<?, ?>> getSubAttributes() {
            return this.subAttributes;
        }

        @Override
        public Collection<String> getSubAttributeIds() {
            return this.subAttributeIds;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        public ReadFunction<R, T> getReadFunction() {
            return this.readFunction;
        }

        public WriteFunction<R, T> getWriteFunction() {
            return this.writeFunction;
        }

        @Override
        public String getPkg() {
            return pkg;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public AttributeType getAttributeType() {
            return attributeType;
        }

        @Override
        public ProvisioningResourceType getResourceType() {
            return provisioningResourceType;
        }

        @Override
        public String getReferenceId() {
            return referenceId;
        }

        public static class Builder<R extends ProvisioningResource, T> {
            private final ResourceType resourceType;
            private final String instanceId;

            private String referenceId;
            private String name;
            /**
             * The field defaults to false. For a wrapper, leaving it false lets the wrapped
             * attribute's value decide.
             */
            private boolean multiValued;
            private Collection<? extends Attribute<?, ?>> subAttributes;
            private ReadFunction<R, T> readFunction;
            private WriteFunction<R, T> writeFunction;
            private String pkg;
            private String path;
            private AttributeType attributeType;
            /**
             * Used only by build, to choose between a plain Impl and a WrapperAttributeJava. It is
             * not copied into a plain Impl.
             */
            private Attribute<R, T> wrappedAttribute;
            private ProvisioningResourceType provisioningResourceType;

            public Builder(ResourceType resourceType, String instanceId) {
                this.resourceType = resourceType;
                this.instanceId = instanceId;
            }

            public Builder<R, T> setName(String name) {
                this.name = name;
                return this;
            }

            public Builder<R, T> setMultiValued(boolean multiValued) {
                this.multiValued = multiValued;
                return this;
            }

            public Builder<R, T> setSubAttributes(Collection<? extends Attribute<?, ?>> subAttributes) {
                this.subAttributes = subAttributes;
                return this;
            }

            public Builder<R, T> setReadFunction(ReadFunction<R, T> readFunction) {
                this.readFunction = readFunction;
                return this;
            }

            public Builder<R, T> setWriteFunction(WriteFunction<R, T> writeFunction) {
                this.writeFunction = writeFunction;
                return this;
            }

            public Builder<R, T> setPkg(String pkg) {
                this.pkg = pkg;
                return this;
            }

            public Builder<R, T> setPath(String path) {
                this.path = path;
                return this;
            }

            public Builder<R, T> setAttributeType(AttributeType attributeType) {
                this.attributeType = attributeType;
                return this;
            }

            public Builder<R, T> setWrappedAttribute(Attribute<R, T> wrappedAttribute) {
                this.wrappedAttribute = wrappedAttribute;
                return this;
            }

            public Builder<R, T> setProvisioningResourceType(ProvisioningResourceType provisioningResourceType) {
                this.provisioningResourceType = provisioningResourceType;
                return this;
            }

            public Builder<R, T> setReferenceId(String referenceId) {
                this.referenceId = referenceId;
                return this;
            }

            /**
             * An Impl is always created first. When a wrapped attribute is set, the returned
             * object is instead a WrapperAttributeJava made from the same builder, so its own
             * fields match that Impl's.
             */
            public Attribute<R, T> build() {
                Impl<R, T> thisAttribute = new Impl<R, T>(this);
                if (wrappedAttribute != null) {
                    return new WrapperAttributeJava<>(
                            this.wrappedAttribute,
                            this
                    );
                } else {
                    return thisAttribute;
                }

            }


            /**
             * Attribute that falls back to the wrapped attribute for every value not set on its own builder.
             */
            private static class WrapperAttributeJava<R extends ProvisioningResource, T> extends Impl<R, T> {
                private final Attribute<R, T> wrappedAttribute;

                private WrapperAttributeJava(Attribute<R, T> wrappedAttribute, Builder<R, T> builder) {
                    super(builder);
                    this.wrappedAttribute = wrappedAttribute;
                }

                @Override
                public boolean isMultiValued() {
                    // This is an OR, so a wrapper cannot turn off multi-valued when its wrapped
                    // attribute has it on. For example, own false and wrapped true gives true.
                    return super.isMultiValued() || this.wrappedAttribute.isMultiValued();
                }

                @Override
                Collection<? extends Attribute<?, ?>> getSubAttributes() {
                    // The wrapper's own list is used when one was set. Otherwise the wrapped
                    // attribute's list is used, but only if the wrapped attribute is an Impl,
                    // through the same cast-and-map chain as AttributeManagerImpl.
                    return Utils.orElseGet(super.getSubAttributes(), () -> (Collection) Optional2.ofNullSafeCast(
                            this.wrappedAttribute,
                            Attributes.Impl.class
                    ).map(Attributes.Impl::getSubAttributes).get());
                }

                @Override
                public ReadFunction<R, T> getReadFunction() {
                    // The receiver of the bound method reference, meaning the cast-and-map chain,
                    // is evaluated each time this method runs. Only the final get is deferred
                    // until the wrapper's own read function turns out to be unset.
                    return Utils.orElseGet(
                            super.getReadFunction(),
                            Optional2.ofNullSafeCast(this.wrappedAttribute, Attributes.Impl.class).map(Attributes.Impl::getReadFunction)::get
                    );
                }

                @Override
                public WriteFunction<R, T> getWriteFunction() {
                    // Uses the same fallback as getReadFunction. isReadOnly still reflects only
                    // the wrapper's own builder.
                    return Utils.orElseGet(
                            super.getWriteFunction(),
                            Optional2.ofNullSafeCast(this.wrappedAttribute, Attributes.Impl.class).map(Attributes.Impl::getWriteFunction)::get
                    );
                }

                @Override
                public String getPkg() {
                    // The remaining fallbacks call the wrapped attribute's interface getters
                    // directly, so they work for any Attribute, not only Impl. getId and
                    // getReferenceId are not overridden and always come from this builder.
                    return Utils.orElseGet(super.getPkg(), wrappedAttribute::getPkg);
                }

                @Override
                public String getPath() {
                    return Utils.orElseGet(super.getPath(), wrappedAttribute::getPath);
                }

                @Override
                public String getName() {
                    return Utils.orElseGet(super.getName(), wrappedAttribute::getName);
                }

                @Override
                public AttributeType getAttributeType() {
                    return Utils.orElseGet(super.getAttributeType(), wrappedAttribute::getAttributeType);
                }

                @Override
                public ProvisioningResourceType getResourceType() {
                    return Utils.orElseGet(super.getResourceType(), wrappedAttribute::getResourceType);
                }
            }
        }
    }
}
