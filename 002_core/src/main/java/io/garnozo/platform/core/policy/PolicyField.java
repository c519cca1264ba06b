/*
 * Describes a named query field over a policy parameter, and how a text value is resolved to a
 * stored field.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;

public interface PolicyField<Q extends PolicyParam> extends ResourceWithName, QueryField<Q> {

	public static Fields.I FIELDS = new Fields.I();

	/**
	 * The parser fetches the field manager for the request and, through mapFirstNonNull, runs an
	 * EQUAL lookup on id and then one on name. Its id-then-name order differs from the single OR
	 * filter in PolicyFieldManager.getFieldByNameOrId.
	 */
	public static ParamConfig<PolicyField> PARAM_CONFIG = new ParamConfig.Builder<PolicyField>()
	        .setTypeClass(PolicyField.class)
	        .setParser((rc, value) -> Optional2.ofNullSafe(PolicyFieldManager.get(rc))
	                .mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), value)),
	                        m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.name(), value)))
	                .get())
	        .build();

	public interface Fields<Q extends PolicyField> extends ResourceWithName.Fields<Q> {

		public static class I implements Fields<PolicyField> {

			private I() {}
		}
	}
}
