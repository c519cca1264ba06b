/*
 * Defines a named filter operator for policies and the parsers that turn text or lists into
 * operators. Both parsers use filterPolicyOpByIdOrName, so id and name resolution is the same
 * everywhere.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.stream.Collectors;

public interface PolicyOp extends FilterOp, ResourceWithName {

	public static Fields.I FIELDS = new Fields.I();

	public interface Fields<Q extends PolicyOp> extends ResourceWithName.Fields<Q> {

		public static class I implements Fields<PolicyOp> {

			private I() {}
		}
	}

	/**
	 * Single-value parser with a type class, used where one operator is expected.
	 */
	public static ParamConfig<PolicyOp> PARAM_CONFIG = new ParamConfig.Builder<PolicyOp>()
	        .setTypeClass(PolicyOp.class).setParser((rc, value) -> filterPolicyOpByIdOrName(rc, value))
	        .build();

	/**
	 * List parser: Utils.toList turns the value into elements and each is resolved separately. No
	 * filter step follows the map, so the list keeps one entry per element, in order. For two
	 * elements the result has two entries, first and second as given.
	 */
	public static ParamConfig<List<PolicyOp>> PARAM_CONFIG_BY_ID_OR_NAME =
	        new ParamConfig.Builder<List<PolicyOp>>()
	                .setParser(
	                        (rc,
	                                value) -> Utils.toList(value).stream()
	                                        .map(op -> Utils.apply2OrNull(rc, op,
	                                                PolicyOp::filterPolicyOpByIdOrName))
	                                        .collect(Collectors.toList()))
	                .build();

	/**
	 * Gets the operator manager for the request and, through mapFirstNonNull, runs an EQUAL lookup
	 * on id and then one on name. The argument is an Object so list elements pass through without
	 * conversion.
	 */
	public static PolicyOp filterPolicyOpByIdOrName(RequestContext rc, Object object) {
		return Optional2.ofNullSafe(PolicyOpManager.get(rc))
		        .mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object)),
		                m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.name(), object)))
		        .get();
	}

}
