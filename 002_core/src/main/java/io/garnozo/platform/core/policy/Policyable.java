/*
 * Marks a resource that policies can be attached to, and parses a list of ids into such resources.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public interface Policyable extends Resource {

	/**
	 * Returns null by default rather than an empty collection, so callers must check for null.
	 */
	public default Collection<? extends Policyable> getSuperPolicyables(RequestContext rc) {
		return null;
	}

	/**
	 * Each id goes through Strings.valueOrNull before lookup. The instanceof filter drops both
	 * null lookups and resources that are not Policyable, so the list can be shorter than the
	 * input. The raw List cast fits the filtered stream to List<Policyable>.
	 */
	public static ParamConfig<List<Policyable>> PARAM_CONFIG_BY_IDS =
	        new ParamConfig.Builder<List<Policyable>>()
	                .setParser((rc, value) -> (List) Utils.toList(value).stream()
	                        .map(id -> ResourceService.get(rc).getResourceById(rc, Strings.valueOrNull(id)))
	                        .filter(r -> r instanceof Policyable)
	                        .collect(Collectors.toList()))
	                .build();

}
