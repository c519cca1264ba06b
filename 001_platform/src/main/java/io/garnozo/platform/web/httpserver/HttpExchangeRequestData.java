/*
 * Reads an exchange's request body once and serves named values from it, the query string,
 * cookies, headers and route path segments. The constructor keeps the body text, a JSON object if
 * the body parses as one, and form-style maps of body and raw query. getValue picks a source from
 * the parameter's bind hint, or else tries JSON, body form and query in turn. Instances are cached
 * on the exchange under REQ_ATTR because the body stream can be read only once;
 * HttpExchangeRequestContext.close clears that entry.
 */
package io.garnozo.platform.web.httpserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class HttpExchangeRequestData implements RequestData, AuthenticationData
{
	static final String REQ_ATTR = HttpExchangeRequestData.class.getName();
	public static HttpExchangeRequestData of(HttpExchange httpExchange)
	{
		return of(httpExchange, null);
	}
	public static HttpExchangeRequestData of(HttpExchange httpExchange, HttpRoute httpRequestMapping)
	{
		return Utils.supplyFirstNonNull(
			() -> retrieveExisting(httpExchange),
			() -> Utils.nullSafeConsume(new HttpExchangeRequestData(httpExchange, httpRequestMapping),
				c -> httpExchange.setAttribute(REQ_ATTR, c)));
	}
	
	static HttpExchangeRequestData retrieveExisting(HttpExchange httpExchange)
	{
		var existing = Utils.castOrNull(httpExchange.getAttribute(REQ_ATTR), HttpExchangeRequestData.class);
		if(existing != null && httpExchange.equals(existing.httpExchange)) return existing;
		return null;
	}

	private final HttpExchange httpExchange;
	private final HttpRoute httpRequestMapping;

	private final String payload;
	private final JsonObject jsonObject;
	private final Map<String, String> queryParams;
	private final Map<String, String> payLoadParams;

	private static final Logger LOGGER = Logger.getLogger(HttpExchangeRequestData.class);

	private HttpExchangeRequestData(HttpExchange httpExchange, HttpRoute httpRequestMapping)
	{
		super();
		this.httpExchange = httpExchange;
		this.httpRequestMapping = httpRequestMapping;
		// Consumes the whole body stream; lines are rejoined with \n, so CRLF breaks become LF and
		// a trailing newline is lost.
		this.payload = new BufferedReader(new InputStreamReader(httpExchange.getRequestBody()))
			.lines().collect(Collectors.joining("\n"));
		this.jsonObject = getJsonObject(payload);
		this.payLoadParams = Optional2.ofNullSafe(payload)
			.map("&", "=", Strings::toMap)
			.get();
		this.queryParams = Optional2.ofNullSafe(httpExchange.getRequestURI().getRawQuery())
			.map("&", "=", Strings::toMap)
			.get();
	}

	public <T> T getValue(RequestContext rc, String name, Param<T> param)
	{
		Optional2<ParamConfig<T>> paramConfig = Optional2.ofNullSafe(param).map(Param::getParamConfig);
		String bindHint = paramConfig.map(ParamConfig::getBindHint).get();
		String bindName = paramConfig.map(ParamConfig::getBindName).orElse(name);
		// Hints ending in Only return what their source gives, even null. The plain hints return
		// only a non-null value and otherwise break to the general lookup below. For example,
		// _cookie with no such cookie falls back to JSON, payload and query.
		if(!Strings.isNullOrEmpty(bindHint))
		{
			switch(bindHint)
			{
				case "_httpCookieOnly":
				case "_cookie":
					T cookie = (T) getCookie(bindName);
					if(cookie != null || "_httpCookieOnly".equals(bindHint)) return cookie;
				break;
				case "_httpHeaderOnly":
				case "_httpHeader":
					T header = (T) getHeader(bindName);
					if(header != null || "_httpHeaderOnly".equals(bindHint)) return header;
				break;
				case "_urlPathOnly":
				case "_urlPath":
					T urlPath = (T) getPathValue(bindName);
					if(urlPath != null || "_urlPathOnly".equals(bindHint)) return urlPath;
				break;
				case "_payloadOnly":
				case "_payload":
					T payload = (T) getPayLoadParam(bindName);
					if(payload != null || "_payloadOnly".equals(bindHint)) return payload;
				break;
				default:
					// nothing to do
				break;
			}
		}
		// Tries the JSON body, then the form body, then the query string, and returns the first
		// value that is neither null nor empty. The cast is unchecked, so T must match what the
		// source returns.
		return (T) Utils.findFirst(Predicate.not(Utils::isNullOrEmpty), bindName, this::getJsonObjectParam, this::getPayLoadParam, this::getQueryParam);
	}
	private String getPathValue(String name)
	{
		if(httpRequestMapping != null)
		{
			int pathLocation = httpRequestMapping.getPathLocation(name);
			if(pathLocation >= 0)
			{
				String uriPath = HttpServerUtils.uriPath(httpExchange);
				// A leading slash leaves an empty first element, so /users/42 splits into "",
				// users and 42, and a path location of 2 selects 42. A location past the last part
				// yields null.
				String[] uriParts = uriPath.split("/");
				if(uriParts.length > pathLocation)
				{
					return uriParts[pathLocation];
				}
			}
		}
		return null;
	}

	public <T> T getValue(RequestContext rc, String name)
	{
		return getValue(rc, name, null);
	}

	private Object getJsonObjectParam(String name)
	{
		if(jsonObject != null)
		{
			JsonElement element = jsonObject.get(name);
			if(element == null) return element;
			// Objects and arrays come back as their JSON text; for example, a field holding [1,2]
			// returns the string [1,2].
			if(!element.isJsonPrimitive()) return element.toString();
			JsonPrimitive primitive = element.getAsJsonPrimitive();
			if(primitive.isString()) return primitive.getAsString();
			if(primitive.isNumber()) return primitive.getAsNumber();
			if(primitive.isBoolean()) return primitive.getAsBoolean();			
		}
		return null;
	}

	private Object getPayLoadParam(String name)
	{
		if(!Utils.isNullOrEmpty(payLoadParams))
		{
			// Values are URL-decoded here, unlike header, cookie and path values.
			return Utils.applyOrNull(payLoadParams.get(name), Strings::urlDecodeOrNull);
		}
		return null;
	}

	public boolean isBlankRequest()
	{
		// Blank means no body text and no query parameters; headers and cookies are not
		// considered.
		return Strings.isNullOrEmpty(payload) && Utils.isNullOrEmpty(queryParams);
	}

	private Object getQueryParam(String name)
	{
		if(!Utils.isNullOrEmpty(queryParams))
		{
			return Utils.applyOrNull(queryParams.get(name), Strings::urlDecodeOrNull);
		}
		return null;
	}

	private String getCookie(String name)
	{
		// Splits the Cookie header on ; and = into a name-to-value map and looks up the requested
		// name in it; a missing header gives null.
		return Optional2.ofNullSafe(httpExchange)
			.map(e -> e.getRequestHeaders().getFirst("Cookie"))
			.map(c -> Strings.toMap(c, ";", "=", true, true).get(name))
			.get();
	}

	private String getHeader(String name)
	{
		return httpExchange.getRequestHeaders().getFirst(name);
	}

	public String getPayload()
	{
		return payload;
	}

	private JsonObject getJsonObject(String payload)
	{
		try
		{
			JsonElement jsonElement = JsonParser.parseString(payload);
			// An empty body, a JSON array or a bare value counts as having no JSON object.
			if(jsonElement == null || !jsonElement.isJsonObject()) return null;
			return jsonElement.getAsJsonObject();
		}
		catch(JsonSyntaxException e)
		{
			// A parse failure is logged only when the body looks like a JSON object, so
			// form-encoded bodies fail silently and are served from the form map.
			if(!Strings.isNullOrEmpty(payload) && payload.trim().startsWith("{"))
			{
				LOGGER.error(String.format("Received malformed JSON\n\n, %s", payload));
			}
		}
		return null;
	}

}
