/*
 * Groups shared authentication constants: cookie and header names, token claim keys, cookie
 * lifetimes, and the transformers that encode tokens and Basic credentials.
 */
package io.garnozo.platform.core.util;

import java.util.concurrent.TimeUnit;

public interface Constants {

	interface Auth {
		String COOKIE_USER_NAME = "io.garnozo.platform.authentication.login.user.name";
		String COOKIE_AUTHENTICATION_PROVIDER = "io.garnozo.platform.authentication.login.authentication.provider";
		String COOKIE_REMEMBER_ME = "io.garnozo.platform.authentication.login.remember.me";

		String AUTH_TOKEN_KEY = "io.garnozo.platform.authentication.token";

		/**
		 * Seven days is 604800 seconds; the auth token cookie lasts 86400 seconds.
		 */
		long REMEMBER_ME_COOKIE_MAX_AGE = TimeUnit.DAYS.toSeconds(7);
		long AUTH_TOKEN_COOKIE_MAX_AGE = TimeUnit.HOURS.toSeconds(24);

		/**
		 * One hour.
		 */
		int TOKEN_EXPIRY_SECONDS = 3600;

		String HEADER_AUTHORIZATION = "Authorization";

		String AUTHORIZATION_TYPE_BEARER = "Bearer";

		String AUTHORIZATION_TYPE_BASIC = "Basic";

		/**
		 * Separates the authorization type from its credentials, as in "Bearer" followed by a
		 * space and the token.
		 */
		String TOKEN_TYPE_SEPARATOR = " ";

		String HEADER_USER_NAME = "iam-user-name";
		String HEADER_USER_PASSWORD = "iam-user-password";

		String SESSION_ID = "sId";
		String SESSION_KEY = "sKey";
		String EXPIRE = "exp";

		String USER_ID = "userId";

		/**
		 * Chains the pipe-join transformer into the unpadded UTF-8 Base64 one, so the parts are
		 * joined first and then encoded.
		 */
		Transformer<String[], String> TOKEN_TO_CODE = Transformers.STRING_JOIN_PIPE.chain(Transformers.STRING_TO_BASE64_UTF_8_WO_PADDING);

		Transformer<String, String> LOGIN_REFERRER = Transformers.STRING_URL_ENCODE_DECODE_UTF8;

		/**
		 * Joins user and password as "user:password", then Base64-encodes the result for Basic
		 * auth. The reverse splits the decoded text at the first ':' into user and password.
		 */
		Transformer<Tuple2<String, String>, String> BASIC_AUTHORIZATION_TRANSFORMER = new Transformer.FunctionTransformer<Tuple2<String, String>, String>(
				l -> l.getA() + ":" + l.getB(),
				r -> Optional2.ofNullSafe(r)
						.map(t -> t.split(":", 2))
						.map(s -> new Tuple2<>(s[0], s[1]))
						.get())
		.chain(Transformers.STRING_TO_BASE64_UTF_8);
	}
}
