package io.garnozo.platform.core.impl.navigation;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.navigation.NavigationGroup;
import io.garnozo.platform.core.navigation.NavigationLink;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

/**
 * An immutable implementation of {@link NavigationGroup} implemented using the {@link Builder}
 * pattern.
 *
 * @see #builder(ResourceType, String)
 */
public class NavigationGroupImpl extends JavaResource implements NavigationGroup {

   private final String name;
   private final Collection<NavigationLink> navigationLinks;
   private final boolean enabled;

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
    * Links are copied with List::copyOf, so later changes to the builder's collection do not reach
    * the group. A null collection stays null, and List.copyOf rejects null elements.
    */
   private NavigationGroupImpl(Builder builder) {
      super(builder);
      name = builder.name;
      enabled = builder.enabled;
      navigationLinks = Utils.applyOrNull(builder.navigationLinks, List::copyOf);
   }

   @Override
   public Collection<String> getNavigationLinkIds() {
      // Only link ids are exposed, not the link objects held by the group.
      return Utils.mapCollection(navigationLinks, Resource::getId);
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public String getName() {
      return name;
   }

   /**
    * Until set, name and links are null and enabled is false.
    */
   public static class Builder extends JavaResource.Builder {
      private String name;
      private boolean enabled;
      private Collection<NavigationLink> navigationLinks;

      /**
       * A builder that can create navigation groups.
       * @param resourceType the resource type
       * @param instanceId the id of the navigation group
       */
      private Builder(ResourceType resourceType, String instanceId) {
         // Private; instances come from NavigationGroupImpl.builder.
         super(resourceType, instanceId);
      }

      @Override
      public NavigationGroupImpl build() {
         return new NavigationGroupImpl(this);
      }

      public Builder setName(String name) {
         this.name = name;
         return this;
      }

      /**
       * The collection is held by reference until build, which makes the copy.
       */
      public Builder setNavigationLinks(Collection<NavigationLink> navigationLinks) {
         this.navigationLinks = navigationLinks;
         return this;
      }

      public Builder setEnabled(boolean enabled) {
         this.enabled = enabled;
         return this;
      }
   }

}
