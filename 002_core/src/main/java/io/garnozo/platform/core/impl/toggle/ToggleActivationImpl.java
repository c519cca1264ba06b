/*
 * Wraps a toggle enablement rule as a resource: the builder collects the resource type, the
 * instance id and a function of request context and toggle, and build hands them to a private
 * constructor. The function is exposed only inside this package, where the toggle service reaches
 * it by casting an activation back to this class.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.toggle.Toggle;
import io.garnozo.platform.core.toggle.ToggleActivation;

import java.util.function.BiFunction;

public class ToggleActivationImpl extends JavaResource implements ToggleActivation {

	/**
	 * Stays null if setIsEnabledFunction was never called; the toggle service then logs an error
	 * and treats toggles using this activation as disabled.
	 */
	private final BiFunction<RequestContext, Toggle, Boolean> isEnabledFunction;

	public static ToggleActivationImpl.Builder builder(ResourceType resourceType, String instanceId) {
		return new ToggleActivationImpl.Builder(resourceType, instanceId);
	}

	private ToggleActivationImpl(Builder builder) {
		super(builder);
		this.isEnabledFunction = builder.isEnabledFunction;
	}

	/**
	 * Package-private so only code in this package, such as ToggleServiceImpl, can run the rule.
	 */
	BiFunction<RequestContext, Toggle, Boolean> getIsEnabledFunction() {
		return this.isEnabledFunction;
	}

	public static class Builder extends JavaResource.Builder {

		private BiFunction<RequestContext, Toggle, Boolean> isEnabledFunction;

		private Builder(ResourceType resourceType, String instanceId) {
			super(resourceType, instanceId);
		}

		@Override
		public ToggleActivationImpl build() {
			return new ToggleActivationImpl(this);
		}

		public ToggleActivationImpl.Builder setIsEnabledFunction(
				BiFunction<RequestContext, Toggle, Boolean> isEnabledFunction) {
			this.isEnabledFunction = isEnabledFunction;
			return this;
		}
	}
}
