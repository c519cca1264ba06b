/*
 * Immutable authorization result resource whose name, allowed and denied flags and priority are
 * copied from a Builder in the private constructor, so instances come only from
 * builder(resourceType, instanceId). Builder setters return the builder for chaining, and any
 * value not set keeps the Java default: null name, false flags and priority 0.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationResult;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;

public class AuthorizationResultImpl extends JavaResource implements AuthorizationResult {
    private final String name;
    private final boolean allowed;
    private final boolean denied;
    private final int priority;
    
    /**
     * Allowed and denied are independent flags, so a result can have neither set, as NONE in
     * AuthorizationResults does.
     */
    @Override
    public boolean isAllowed() {
        return allowed;
    }
    
    @Override
    public boolean isDenied() {
        return denied;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    public static AuthorizationResultImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new AuthorizationResultImpl.Builder(resourceType, instanceId);
    }
    
    /**
     * The resource type and instance id are handled by the JavaResource superclass from the same
     * builder before the fields here are copied.
     */
    private AuthorizationResultImpl(AuthorizationResultImpl.Builder builder) {
        super(builder);
        this.name = builder.name;
        this.allowed = builder.allowed;
        this.denied = builder.denied;
        this.priority = builder.priority;
    }
    
    public static class Builder extends JavaResource.Builder {
        private int id;
        private String name;
        private boolean allowed;
        private boolean denied;
        private int priority;
        
        @Override
        public AuthorizationResultImpl build() {
            return new AuthorizationResultImpl(this);
        }
        
        /**
         * Private so that builder() on the outer class is the only way to start one.
         */
        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }
        
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
        
        public Builder setDenied(boolean denied) {
            this.denied = denied;
            return this;
        }
        
        public Builder setAllowed(boolean allowed) {
            this.allowed = allowed;
            return this;
        }
        
        public Builder setName(String name) {
            this.name = name;
            return this;
        }
        
        public Builder setId(int id) {
            this.id = id;
            return this;
        }
    }
}
