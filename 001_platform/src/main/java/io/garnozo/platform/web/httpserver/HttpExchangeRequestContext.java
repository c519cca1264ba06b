/*
 * Wraps a JDK HttpExchange as a request context and caches it on the exchange under REQ_ATTR, so
 * repeated calls to of for one exchange reuse one object. A new context gets the route's action,
 * no tenant, the request id header and a locale from Accept-Language. close clears this cache
 * entry and the one HttpExchangeRequestData keeps, so neither outlives the context.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.impl.environment.Tenants;
import io.garnozo.platform.core.request.BaseRequestContext;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpExchangeRequestContext extends BaseRequestContext implements RequestContext
{
	public static final String REQ_ATTR = HttpExchangeRequestContext.class.getName();
	static HttpExchangeRequestContext of(HttpExchange httpExchange, Route route)
	{
		// The action is looked up before the new context exists, so the static
		// SimpleRequestContext.NC is handed to the route manager instead.
		RequestContext rc = SimpleRequestContext.NC;
		return Utils.supplyFirstNonNull(
			() -> retrieveExisting(httpExchange),
			() -> Utils.nullSafeConsume(new Builder()
				.setHttpExchange(httpExchange)
				.setRequestMapping(route)
				.setAction(HttpRouteManager.get(rc).getAction(rc, route))
				.setTenant(Tenants.Enum.NONE)
				.setRequestId(httpExchange.getRequestHeaders().getFirst("io.garnozo.platform.app.request.id"))
				.setLocale(Optional2.ofNullSafe(httpExchange.getRequestHeaders().getFirst("Accept-Language"))
					.map(Locale::forLanguageTag).get())
				.build(),
				c -> httpExchange.setAttribute(REQ_ATTR, c)));
	}

	static HttpExchangeRequestContext retrieveExisting(HttpExchange httpExchange)
	{
		var existing = Utils.castOrNull(httpExchange.getAttribute(REQ_ATTR), HttpExchangeRequestContext.class);
		// Reuse requires the stored context to wrap this same exchange; anything else, including a
		// value of another type, yields null and makes of build a new context.
		if(existing != null && httpExchange.equals(existing.httpExchange)) return existing;
		return null;
	}

	private final HttpExchange httpExchange;

	private HttpExchangeRequestContext(Builder builder)
	{
		super(builder);
		this.httpExchange = builder.httpExchange;
	}

	@Override
	public void close() throws Exception
	{
		super.close();
		// Also drops the cached request data, so a later lookup on this exchange does not return
		// body data tied to the closed context.
		Optional2.ofNullSafe(httpExchange)
			.accept(REQ_ATTR, null, HttpExchange::setAttribute)
			.accept(HttpExchangeRequestData.REQ_ATTR, null, HttpExchange::setAttribute);
	}

	public void addCookie(String cookie)
	{
		httpExchange.getResponseHeaders().add("Set-Cookie", cookie);
	}

	public HttpExchange getHttpExchange()
	{
		return httpExchange;
	}

	public List<String> getRequestHeaders(String requestHeader)
	{
		return httpExchange.getRequestHeaders().get(requestHeader);
	}

	public boolean isBlankRequest()
	{
		return HttpServerUtils.isBlankRequest(httpExchange);
	}

	private static class Builder extends BaseRequestContext.Builder<Builder>
	{
		private HttpExchange httpExchange;
		@Override
		protected Builder thisBuilder()
		{
			return this;
		}
		public HttpExchangeRequestContext build()
		{
			return new HttpExchangeRequestContext(this);
		}

		public Builder setHttpExchange(HttpExchange httpExchange)
		{
			this.httpExchange = httpExchange;
			return this;
		}

		private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();
		/**
		 * Each call takes the next value of a counter shared by all builders and adds an h prefix,
		 * for example h1 and then h2.
		 */
		protected String getRequestCounter()
		{
			return "h" + REQUEST_COUNTER.incrementAndGet();
		}
	}
}
