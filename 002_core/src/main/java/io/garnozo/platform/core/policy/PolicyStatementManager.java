/*
 * Manager that turns a stored statement into query parts over its parameter type: left and right
 * fields, the operator, and a full filter.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;

public interface PolicyStatementManager<PS extends PolicyStatement<PP>, PP extends PolicyParam>
        extends ResourceManager<PS> {

	public QueryField<PP> getLeftField(RequestContext rc, PS s);

	public QueryField<PP> getRightField(RequestContext rc, PS s);

	public FilterOp getOp(RequestContext rc, PS s);

	/**
	 * Unlike the other getters, this also takes the parameter values the filter is built for.
	 */
	public QueryFilter<PP> getFilterValue(RequestContext rc, PS s, PP policyParams);

}
