package io.garnozo.platform.core.impl.navigation;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.navigation.NavigationLink;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

/**
 * An immutable implementation of {@link NavigationLink} implemented using the {@link Builder}
 * pattern.
 *
 * @see #builder(ResourceType, String)
 */
public class NavigationLinkImpl extends JavaResource implements NavigationLink {

   private final String name;
   private final boolean enabled;
   /**
    * Only the route's id is kept, not the route object.
    */
   private final String httpRequestMappingId;

   /**
    * @param resourceType the {@link ResourceType} constant to associate the resource to its resource manager
    * @param instanceId the id which will be assigned to {@link #getId()}
    * @return a newly created builder
    * @see Builder#Builder(ResourceType, String)
    */
   public static Builder builder(ResourceType resourceType, String instanceId) {
      return new Builder(resourceType, instanceId);
   }

   /**
    * Builder values are taken as they are, with no checks.
    */
   private NavigationLinkImpl(Builder builder) {
      super(builder);
      name = builder.name;
      httpRequestMappingId = builder.httpRequestMappingId;
      enabled = builder.enabled;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getHttpRequestMappingId() {
      return httpRequestMappingId;
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   public static class Builder extends JavaResource.Builder {
      private String name;
      private String httpRequestMappingId;
      /**
       * Until set, name and mapping id are null and enabled is false.
       */
      private boolean enabled;

      /**
       * A builder that can create navigation links.
       * @param resourceType the resource type
       * @param instanceId the id of the navigation link
       */
      private Builder(ResourceType resourceType, String instanceId) {
         // Private; instances come from NavigationLinkImpl.builder.
         super(resourceType, instanceId);
      }

      @Override
      public NavigationLinkImpl build() {
         return new NavigationLinkImpl(this);
      }

      public Builder setName(String name) {
         this.name = name;
         return this;
      }

      /**
       * Keeps the route's id rather than the route, so the built link holds no reference to the
       * HttpRoute.
       */
      public Builder setHttpRequestMapping(HttpRoute httpRequestMapping) {
         this.httpRequestMappingId = Resource.idOrNull(httpRequestMapping);
         return this;
      }

      public Builder setEnabled(boolean enabled) {
         this.enabled = enabled;
         return this;
      }
   }

}
