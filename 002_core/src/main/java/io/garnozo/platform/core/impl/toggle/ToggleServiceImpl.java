/*
 * Decides whether a toggle is on for a request, storing each answer by toggle id in a map kept in
 * the request's cache so later checks in that request reuse the first result. On a miss it follows
 * the toggle to its activation's function and applies it to the context and toggle.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheMap;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.toggle.Toggle;
import io.garnozo.platform.core.toggle.ToggleService;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Map;
import java.util.function.BiFunction;

@ServiceBinding(service = "default", value = ToggleService.class)
public class ToggleServiceImpl implements ToggleService {

	private static final Logger LOGGER = Logger.getLogger(ToggleServiceImpl.class);
	/**
	 * The cache entry is named after this class plus ".request.cache", and CacheMap::new gives the
	 * fresh map used when the entry is absent.
	 */
	private static final CacheKey<CacheMap<String, Boolean>> REQUEST_CACHE_TOGGLE_STATE = CacheKey
			.withSupplier(ToggleServiceImpl.class.getName() + ".request.cache", CacheMap::new);

	@Override
	public boolean isEnabled(RequestContext rc, Toggle toggle) {
		Map<String, Boolean> requestCacheMap = Optional2.ofNullSafe(CacheService.get(rc))
				.map(rc, REQUEST_CACHE_TOGGLE_STATE, CacheService::getOrAdd)
				.map(CacheMap::getValue)
				.get();

		// Keyed by toggle id, so two toggle objects with the same id share one cached answer.
		Boolean enabled = Maps.getOrPut(requestCacheMap, toggle.getId(), () -> this.isToggleEnabled(rc, toggle));
		// A null result, from a missing function or a function returning null, counts as disabled.
		return enabled != null && enabled;
	}

	Boolean isToggleEnabled(RequestContext rc, Toggle toggle) {
		// Each step yields null rather than throwing when the toggle or its activation is not the
		// expected implementation or is absent.
		BiFunction<RequestContext, Toggle, Boolean> isEnabledFunction = Optional2.ofNullSafeCast(toggle, ToggleImpl.class)
				.map(ToggleImpl::getToggleActivation)
				.map((a) -> Utils.castOrNull(a, ToggleActivationImpl.class))
				.map(ToggleActivationImpl::getIsEnabledFunction)
				.get();

		if (isEnabledFunction != null) {
			return isEnabledFunction.apply(rc, toggle);
		}

		LOGGER.error(rc, "No is enabled function defined for toggle: %s", toggle);
		return null;
	}
}
