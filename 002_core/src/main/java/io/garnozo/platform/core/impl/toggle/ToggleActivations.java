/*
 * Declares the built-in toggle activations as interface constants, each added to ALL as it is
 * created, with instance ids "1" to "4". ON always answers true; BY_CONFIG reads a boolean config
 * entry keyed by the toggle id plus ".enabled"; DEV_ONLY follows the current environment's dev
 * flag; NON_PROD answers true unless the environment reports production.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.toggle.ToggleActivation;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.Utils;

@LoadOnStartup
public interface ToggleActivations {

	ResourceType RT = ResourceTypes.TOGGLE_ACTIVATIONS;
	ListCollector<ToggleActivation> ALL = new ListCollector<>();

	ToggleActivation ON = ALL.add(
			ToggleActivationImpl
					.builder(RT, "1")
					.setIsEnabledFunction((rc, t) -> true)
					.build());

	ToggleActivation BY_CONFIG = ALL.add(
			ToggleActivationImpl
					.builder(RT, "2")
					.setIsEnabledFunction((rc, t) -> AppConfig.getBoolean(t.getId() + ".enabled").get())
					.build());

	ToggleActivation DEV_ONLY = ALL.add(
			ToggleActivationImpl
					.builder(RT, "3")
					.setIsEnabledFunction((rc, t) -> Utils.applyOrNull(EnvironmentManager.currentEnvironment(rc), Environment::isDev))
					.build());

	/**
	 * The fallback true for isProduction means that when applyOr uses it, the negation makes
	 * NON_PROD answer false.
	 */
	ToggleActivation NON_PROD = ALL.add(
			ToggleActivationImpl
					.builder(RT, "4")
					.setIsEnabledFunction((rc, t) -> !Utils.applyOr(EnvironmentManager.currentEnvironment(rc),  Environment::isProduction, true))
					.build());

	/**
	 * Empty on purpose: calling a static method of an interface triggers its static
	 * initialization, which creates the constants and fills ALL.
	 */
	static void init() {}
}
