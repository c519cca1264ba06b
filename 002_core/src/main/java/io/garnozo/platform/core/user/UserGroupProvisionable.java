/*
 * User group that is also a provisioning resource. Its Fields combine the query fields of both,
 * exposed through the shared FIELDS instance.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.provisioning.ProvisioningResource;

public interface UserGroupProvisionable extends UserGroup, ProvisioningResource {

  interface Fields<Q extends UserGroupProvisionable> extends UserGroup.Fields<Q>, ProvisioningResource.Fields<Q> {

    class I implements Fields<UserGroupProvisionable> {
      private I () {
      }
    }
  }

  UserGroupProvisionable.Fields.I FIELDS = new Fields.I();
}
