/*
 * Defines a toggle resource whose builder adds a name and the activation that decides whether it
 * is on, on top of the resource type and instance id that JavaResource takes. build copies the
 * builder fields into a new instance; the activation is readable only inside this package, where
 * the toggle service follows it to the rule to run.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.toggle.Toggle;
import io.garnozo.platform.core.toggle.ToggleActivation;

public class ToggleImpl extends JavaResource implements Toggle {

	private final String name;
	/**
	 * Left null if setToggleActivation is never called; evaluation then logs an error and the
	 * toggle counts as disabled.
	 */
	private final ToggleActivation toggleActivation;

	public static ToggleImpl.Builder builder(ResourceType resourceType, String instanceId) {
		return new ToggleImpl.Builder(resourceType, instanceId);
	}

	private ToggleImpl(Builder builder) {
		super(builder);
		this.name = builder.name;
		this.toggleActivation = builder.toggleActivation;
	}

	ToggleActivation getToggleActivation() {
		return this.toggleActivation;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public static class Builder extends JavaResource.Builder {

		private String name;
		private ToggleActivation toggleActivation;

		private Builder(ResourceType resourceType, String instanceId) {
			super(resourceType, instanceId);
		}

		@Override
		public ToggleImpl build() {
			return new ToggleImpl(this);
		}

		public ToggleImpl.Builder setName(String name) {
			this.name = name;
			return this;
		}

		public ToggleImpl.Builder setToggleActivation(ToggleActivation toggleActivation) {
			this.toggleActivation = toggleActivation;
			return this;
		}
	}
}
