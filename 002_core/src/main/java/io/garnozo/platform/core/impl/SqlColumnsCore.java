/*
 * Shared column definitions, kept as interface constants. Each one is built when the interface is
 * initialized, from a camel-case property name, a snake-case column name and an SQL type string.
 * Other code can then refer to the same column without restating any of the three.
 */
package io.garnozo.platform.core.impl;

import io.garnozo.platform.core.impl.persist.sql.SqlColumn;

public interface SqlColumnsCore {

  /* todo: check for duplicate names... */

  SqlColumn AUTHENTICATED_USER_ID = SqlColumn.builder("authenticatedUserId", "authenticated_user_id", "VARCHAR(255)").build();

  /**
   * The two timestamp-named columns use BIGINT, while every other column here is VARCHAR(255).
   */
  SqlColumn CONSUMED_AT = SqlColumn.builder("consumedAt", "consumed_at", "BIGINT").build();

  SqlColumn CLIENT_ID = SqlColumn.builder("clientId", "client_id", "VARCHAR(255)").build();

  SqlColumn EXPIRES_AT = SqlColumn.builder("expiresAt", "expires_at", "BIGINT").build();

  SqlColumn SESSION_KEY = SqlColumn.builder("sessionKey", "session_key", "VARCHAR(255)").build();

  SqlColumn SLUG = SqlColumn.builder("slug", "slug", "VARCHAR(255)").build();

  SqlColumn TOKEN_TYPE_ID = SqlColumn.builder("tokenTypeId", "token_type_id", "VARCHAR(255)").build();

  SqlColumn TOKENABLE_ID = SqlColumn.builder("tokenableId", "tokenable_id", "VARCHAR(255)").build();

  SqlColumn USER_ID_255 = SqlColumn.builder("userId", "user_id", "VARCHAR(255)").build();
}
