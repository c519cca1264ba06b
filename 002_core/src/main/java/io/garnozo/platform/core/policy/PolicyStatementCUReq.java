/*
 * Create or update request for a policy statement: a left field, an operator, and either a right
 * field or literal right values. Buildable resolves the field and operator params through the
 * PolicyField and PolicyOp parsers, so callers may give ids or names. buildBuildableInstance fills
 * a caller-supplied buildable from a map or JSON text.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.impl.service.RequestDataMap;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;

public interface PolicyStatementCUReq<PS extends PolicyStatement> extends Input<PS> {

	public static abstract class Buildable<PS extends PolicyStatement> extends AbstractBuildable
	        implements PolicyStatementCUReq<PS> {

		/**
		 * The single right value is held as a string, though the getter returns it as Object.
		 */
		public final StringParam rightValue = new StringParam(this);

		public final ResourceParam<PolicyOp> op = new ResourceParam<>(this, PolicyOp.PARAM_CONFIG);

		public final ResourceParam<PolicyField> leftField =
		        new ResourceParam<>(this, PolicyField.PARAM_CONFIG);

		public final ResourceParam<PolicyField> rightField =
		        new ResourceParam<>(this, PolicyField.PARAM_CONFIG);

		/**
		 * Holds several right values with no parser, so elements stay as given.
		 */
		public final ListParam<Object> rightValues = new ListParam<>(this);

		@Override
		public Collection<Object> getRightFieldValues() {
			return rightValues.get();
		}

		@Override
		public Object getRightFieldValue() {
			return rightValue.get();
		}

		@Override
		public PolicyField getLeftField() {
			return leftField.get();
		}

		@Override
		public PolicyOp getOp() {
			return op.get();
		}

		@Override
		public PolicyField getRightField() {
			return rightField.get();
		}

	}

	public Collection<Object> getRightFieldValues();

	public Object getRightFieldValue();

	public PolicyField getLeftField();

	public PolicyOp getOp();

	public PolicyField getRightField();

	/**
	 * Returns the same buildable it was given, now loaded with request data, or null when no map
	 * could be produced.
	 */
	public static <In extends PolicyStatementCUReq, B extends In> In buildBuildableInstance(
	        RequestContext rc,
	        Object value,
	        B buildable) {
		// A value that is already a ResourceExternalMap is used directly. Otherwise a String value
		// is parsed as JSON into one, and any other type yields null.
		ResourceExternalMap resourceExternalMap =
		        Optional2.ofNullSafeCast(value, ResourceExternalMap.class)
		                .orElseGet(() -> Optional2.ofNullSafeCast(value, String.class)
		                        .map(json -> JsonUtils.fromJsonString(json, ResourceExternalMap.class))
		                        .get());
		// The buildable is loaded only when a map exists, so on null the caller's buildable is
		// left untouched.
		if (resourceExternalMap != null) {
			Input.loadRequestData(rc, buildable, new RequestDataMap(resourceExternalMap));
			return buildable;
		}
		return null;
	};
}
