/*
 * Describes an application resource with slug and name, and parsers that turn request values into
 * applications or into a query filter. The single and list parsers resolve ids through
 * filterApplicationById, which asks the request's ApplicationManager. buildQueryFilter turns space
 * separated text into a filter on FIELDS.
 */
package io.garnozo.platform.core.application;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.resource.template.ResourceWithSlug;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public interface Application extends ResourceWithSlug, ResourceWithName
{
	Fields.I FIELDS = new Fields.I();

	interface Fields<Q extends Application>
		extends ResourceWithSlug.Fields<Q>, ResourceWithName.Fields<Q>
	{
		class I
			implements Fields<Application>
		{
			private I()
			{
			}
		}
	}

	/**
	 * Parses a single application by id.
	 */
	ParamConfig<Application> PC_APPLICATION_BY_ID = new ParamConfig.Builder<Application>()
		.setBindHint("_urlPath")
		.setTypeClass(Application.class)
		.setParser(Application::filterApplicationById)
		.build();

	/**
	 * A plain string is not split on commas, unlike the action list parser. Entries that resolve
	 * to null stay in the list, because no nonNull filter is applied.
	 */
	ParamConfig<List<Application>> PC_APPLICATIONS_BY_IDS = new ParamConfig.Builder<List<Application>>()
		.setParser((c, object) -> Utils.toList(object).stream()
			.map(id -> Utils.apply2OrNull(c, id, Application::filterApplicationById))
			.collect(Collectors.toList()))
		.build();

	String getAuthenticationProviderId();

	String getCode();

	/**
	 * Converts the id with Strings.valueOrNull and fetches it with getResource. There is no slug
	 * or name fallback.
	 */
	public static Application filterApplicationById(RequestContext c, Object applicationId)
	{
		return Optional2.ofNullSafe(ApplicationManager.get(c))
			.map(m -> m.getResource(c, Strings.valueOrNull(applicationId)))
			.get();
	}

	ParamConfig<QueryFilter<Application>> QUERY_FILTER_PARAM_CONFIG = new ParamConfig.Builder<QueryFilter<Application>>()
		.setParser(Application::buildQueryFilter)
		.build();

	/**
	 * Needs exactly three space separated parts: field name, op name and value. For example, "slug
	 * <op> abc" looks up the slug field, picks the supported op whose getName equals the second
	 * part, and builds a SimpleQueryFilter.
	 */
	public static QueryFilter buildQueryFilter(RequestContext c, Object filter)
	{
		// A null filter becomes an empty string, and splitting it gives one part, so null is
		// returned. A value containing a space gives four parts and also returns null.
		String[] filterParts = Strings.valueOrEmpty(filter).split(" ");
		if (filterParts.length == 3)
		{
			QueryField<Application> queryField = FIELDS.getFieldByName(filterParts[0]);

			return Optional2.ofNullSafe(queryField)
				.map(f -> (FilterOp) f.getSupportedOps(c).stream()
					.filter(o -> Objects.equals(filterParts[1], o.getName()))
					.findAny()
					.orElse(null))
				.map(queryField, filterParts[2], (o, f, v) -> SimpleQueryFilter.queryFilter(f, o, v))
				.get();
		}
		return null;
	}
}
