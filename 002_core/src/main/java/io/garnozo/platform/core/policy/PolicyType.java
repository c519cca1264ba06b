/*
 * Named policy category whose query fields are only those inherited from ResourceWithName, reached
 * through the single FIELDS instance.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface PolicyType extends ResourceWithName {

	public static Fields.I FIELDS = new Fields.I();

	public interface Fields<Q extends PolicyType> extends ResourceWithName.Fields<Q> {

		public static class I implements Fields<PolicyType> {

			private I() {}
		}
	}
}
