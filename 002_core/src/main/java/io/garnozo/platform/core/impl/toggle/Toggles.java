/*
 * Declares the built-in toggles as interface constants, each added to ALL as it is created;
 * TEST_TOGGLE uses BY_CONFIG, so its state comes from the config entry keyed by its id plus
 * ".enabled". Calling the empty init forces these constants to be created.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.toggle.Toggle;
import io.garnozo.platform.core.util.ListCollector;

@LoadOnStartup
public interface Toggles {

	ResourceType RT = ResourceTypes.TOGGLES;
	ListCollector<Toggle> ALL = new ListCollector<>();

	Toggle TEST_TOGGLE = ALL.add(
			ToggleImpl.builder(RT, "1")
					.setName("TEST_TOGGLE")
					.setToggleActivation(ToggleActivations.BY_CONFIG)
					.build());

	static void init() {}
}
