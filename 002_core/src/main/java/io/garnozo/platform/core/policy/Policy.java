/*
 * Defines the policy resource: a named, described item with active and enabled flags, ids pointing
 * to its type, result and statement, and the ids of the things it applies to. The nested Fields
 * interface exposes some of these values as query fields. Each default accessor reads one shared
 * QueryField from the single FIELDS instance, so any Fields implementation reuses the same field
 * objects rather than building its own.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.template.ResourceWithDescription;
import io.garnozo.platform.core.resource.template.ResourceWithName;

import java.util.Collection;

public interface Policy extends ResourceWithName, ResourceWithDescription {

	/**
	 * Shared holder of the query field definitions; Fields.I has a private constructor, so this is
	 * its only instance.
	 */
	public static Fields.I FIELDS = new Fields.I();

	public boolean isActive();

	public boolean isEnabled();

	public String getPolicyTypeId();

	public String getPolicyResultId();

	public String getPolicyStatementId();

	// could be multiple ids for different types of policyables. Like can be applies to Role id and resource id
	public Collection<String> getPolicyableIds();

	/**
	 * Q lets subtypes of Policy inherit these field accessors with their own type, alongside the
	 * name and description fields.
	 */
	public interface Fields<Q extends Policy>
	        extends ResourceWithName.Fields<Q>, ResourceWithDescription.Fields<Q> {

		default QueryField<Q> enabled() {
			return field(FIELDS.ENABLED);
		}

		default QueryField<Q> policyTypeId() {
			return field(FIELDS.POLICY_TYPE_ID);
		}

		default QueryField<Q> policyableIds() {
			return field(FIELDS.POLICYABLE_IDS);
		}

		public static class I implements Fields<Policy> {

			private I() {}

			/**
			 * A null policy yields null rather than a NullPointerException; only equality is
			 * allowed because the value is a single flag.
			 */
			private final QueryField<Policy> ENABLED =
			        new QueryFieldBuilder<Policy>().setName("enabled").setQueryableClass(Policy.class)
			                .setSupportedOps(FilterOps.EQUAL)
			                .setValueFunction((rc, policy) -> policy != null ? policy.isEnabled() : null)
			                .build();

			/**
			 * EQUAL and IN are allowed, so a filter can match one type id or any of several.
			 */
			private final QueryField<Policy> POLICY_TYPE_ID =
			        new QueryFieldBuilder<Policy>().setName("policyTypeId").setQueryableClass(Policy.class)
			                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
			                .setValueFunction((rc, policy) -> policy != null ? policy.getPolicyTypeId() : null)
			                .build();

			/**
			 * The value function returns the whole id collection, so this field supports only
			 * CONTAINS, not EQUAL.
			 */
			private final QueryField<Policy> POLICYABLE_IDS = new QueryFieldBuilder<Policy>()
			        .setName("policyableIds").setQueryableClass(Policy.class)
			        .setSupportedOps(FilterOps.CONTAINS)
			        .setValueFunction((rc, policy) -> policy != null ? policy.getPolicyableIds() : null)
			        .build();
		}

	}

}
