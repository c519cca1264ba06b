/*
 * Describes a named group of actions linked to applications. It provides CONTAINS-only query
 * fields over the group's action and application id collections, and a parser that resolves one
 * group through the ActionGroupManager of the request context.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;

public interface ActionGroup extends ResourceWithName, Policyable
{
	Fields.I FIELDS = new Fields.I();

	interface Fields<Q extends ActionGroup> extends ResourceWithName.Fields<Q>
	{
		default QueryField<Q> actionIds()
		{
			return field(ActionGroup.FIELDS.ACTION_IDS);
		}

		default QueryField<Q> applicationIds()
		{
			return field(ActionGroup.FIELDS.APPLICATION_IDS);
		}

		class I implements Fields<ActionGroup>
		{
			private I()
			{
			}

			/**
			 * The value is a collection of ids, so only CONTAINS is supported. Unlike Action's
			 * parentActionId, the query name here is upper case.
			 */
			private final QueryField<ActionGroup> ACTION_IDS = new QueryFieldBuilder<ActionGroup>()
				.setName("ACTION_IDS")
				.setQueryableClass(ActionGroup.class)
				.setSupportedOps(FilterOps.CONTAINS)
				.setValueFunction((c, a) -> a.getActionIds())
				.build();

			/**
			 * Same pattern as ACTION_IDS, but it reads getApplicationIds.
			 */
			private final QueryField<ActionGroup> APPLICATION_IDS = new QueryFieldBuilder<ActionGroup>()
				.setName("APPLICATION_IDS")
				.setQueryableClass(ActionGroup.class)
				.setSupportedOps(FilterOps.CONTAINS)
				.setValueFunction((c, a) -> a.getApplicationIds())
				.build();
		}
	}

	Collection<String> getActionIds();

	Collection<String> getApplicationIds();

	/**
	 * Tries an EQUAL match on id and then on name, passed in that order to mapFirstNonNull. Unlike
	 * the Action parsers, it also sets the type class.
	 */
	public static ParamConfig<ActionGroup> PARAM_CONFIG_BY_ID_OR_NAME = new ParamConfig.Builder<ActionGroup>()
		.setTypeClass(ActionGroup.class)
		.setParser((c, o) -> Optional2.ofNullSafe(ActionGroupManager.get(c))
			.mapFirstNonNull(
				m -> m.findOne(
					c,
					FilterOps.EQUAL.queryFilter(ActionGroup.FIELDS.id(), o)),
				m -> m.findOne(
					c,
					FilterOps.EQUAL.queryFilter(ActionGroup.FIELDS.name(), o)))
			.get())
		.build();
}
