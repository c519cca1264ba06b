/*
 * Parses an HTTP Authorization header value into a typed object: a Bearer holding the token, or a
 * Basic holding a user name and password. parse splits the header on single spaces and picks the
 * class from the scheme word. The private constructors mean instances come only from parse.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;

public interface Authorization
{
	Logger LOGGER = Logger.getLogger(Authorization.class);
	/**
	 * Returns null for a null or empty header, for one that does not split into exactly two parts,
	 * and for any scheme other than the exact, case-sensitive words Bearer or Basic; an unknown
	 * scheme is also logged as a warning.
	 */
	static Authorization parse(String authorization)
	{
		if (!Strings.isNullOrEmpty(authorization))
		{
			// Splitting on one space means a doubled space gives an empty middle part, so "Bearer
			// abc" splits into three parts and is rejected.
			String[] authorizationParts = authorization.split(" ");
			if (authorizationParts.length == 2)
			{
				String type = authorizationParts[0];
				String credentials = authorizationParts[1];
				switch (type)
				{
					case "Bearer":
						return new Bearer(type, credentials);
					case "Basic":
						return new Basic(type, credentials);
					default:
						LOGGER.warn("Invalid / Unsupported authorization header type %s", type);
				}
			}
		}
		return null;
	}

	String getType();

	abstract class Base implements Authorization
	{
		private final String type;

		private Base(String type)
		{
			this.type = type;
		}

		@Override
		public String getType()
		{
			return type;
		}
	}

	class Basic extends Base implements Authorization
	{
		private final String userName;
		private final String password;

		private Basic(String type, String credentials)
		{
			super(type);
			// The credentials are decoded into a user name and password pair by the shared
			// transformer, in the reverse direction of the one basicAuthorizationHeader uses to
			// build Basic headers.
			Tuple2<String, String> basic = Constants.Auth.BASIC_AUTHORIZATION_TRANSFORMER.rightToLeft(credentials);
			this.userName = basic.getA();
			this.password = basic.getB();

		}

		public String getUserName()
		{
			return userName;
		}

		public String getPassword()
		{
			return password;
		}
	}

	class Bearer extends Base implements Authorization
	{
		private final String token;

		private Bearer(String type, String token)
		{
			super(type);
			this.token = token;
		}

		public String getToken()
		{
			return token;
		}
	}
}
