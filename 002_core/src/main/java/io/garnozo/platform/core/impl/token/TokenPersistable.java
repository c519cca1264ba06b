/*
 * Stored form of a token, kept as a versioned map and registered for persistence under the name
 * token. The enum constants are plain map keys. The static SqlColumn fields collected into
 * ALL_COLUMNS are the ones that getColumns reports and the table scripts index. TokenCreateHandler
 * builds instances through the request constructor, TokenConsumeHandler marks them with
 * consumeNow, and the getters read back what those wrote. The other two constructors build
 * instances without a request, either empty or from an id, version and data map.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.impl.SqlColumnsCore;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.token.Token;
import io.garnozo.platform.core.token.TokenCreate;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

@PersistableBinding(name = TokenPersistable.BN, type = TokenPersistable.class)
public class TokenPersistable extends VersionedMapPersistable implements Token {

    public static final String BN = "token";

    /**
     * getColumns returns only the SqlColumn fields added to ALL_COLUMNS. The four enum constants
     * are not in that list.
     */
    private enum Columns implements VersionedMapPersistable.Column {

        code, data, codeHashId, multiUse;

        private static final ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();

        private static final SqlColumn tokenableId = ALL_COLUMNS.add(SqlColumnsCore.TOKENABLE_ID);

        private static final SqlColumn tokenTypeId = ALL_COLUMNS.add(SqlColumnsCore.TOKEN_TYPE_ID);

        private static final SqlColumn expiresAt = ALL_COLUMNS.add(SqlColumnsCore.EXPIRES_AT);

        private static final SqlColumn slug = ALL_COLUMNS.add(SqlColumnsCore.SLUG);

        private static final SqlColumn consumedAt = ALL_COLUMNS.add(SqlColumnsCore.CONSUMED_AT, true);

    }

    /**
     * Adds one index for each column used for lookup, plus a unique index on slug, so no two
     * stored tokens can share a slug value.
     */
    private static final List<String> TABLE_DB_SCRIPTS = List.of(
        sqlIndex(TokenPersistable.BN, Columns.tokenableId),
        sqlIndex(TokenPersistable.BN, Columns.tokenTypeId),
        sqlIndex(TokenPersistable.BN, Columns.expiresAt),
        sqlIndex(TokenPersistable.BN, Columns.consumedAt),
        sqlUniqueIndex(TokenPersistable.BN, Columns.slug)
    );
    @Override protected List<String> getTableDbScripts() { return TABLE_DB_SCRIPTS; }

    /**
     * expiresAt is written only when the lifetime, the asked one or else the type's, is nonzero.
     * For example, a lifetime of 600000 with a current time of 1000 gives expiresAt 601000.
     */
    TokenPersistable(RequestContext rc, TokenCreate.In req, String codeHashId) {
        // Stores the token type's id rather than the object, which is why getTokenTypeId returns a
        // String.
        putResourceId(Columns.tokenTypeId, req.tokenType.get());
        put(Columns.codeHashId, codeHashId);
        put(Columns.slug, req.slug.get());
        put(Columns.data, req.data.get());
        put(Columns.multiUse, req.multiUse.get());
        putResourceId(Columns.tokenableId, req.tokenable.get());
        final long expiresInMillis = req.expiresInMillis.get() != 0 ? req.expiresInMillis.get() : req.tokenType.get().getExpireInMillis();
        if (expiresInMillis != 0) {
            put(Columns.expiresAt, CalendarService.get(rc).getSystemCurrentTimeMillis() + expiresInMillis);
        }
    }

    public TokenPersistable() {}

    public TokenPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }


    /**
     * Overwrites any earlier value, so a multi-use token keeps only the time of its latest
     * consumption.
     */
    void consumeNow(RequestContext rc) {
        put(Columns.consumedAt, CalendarService.get(rc).getSystemCurrentTimeMillis());
    }

    @Override
    public long getConsumedAt() {
        // TokenConsumeHandler treats any nonzero value as meaning that a single-use token has
        // already been consumed.
        return getLong(Columns.consumedAt);
    }

    @Override
    public long getExpiresAt() {
        return getLong(Columns.expiresAt);
    }

    @Override
    public Map<String, Object> getData() {
        return get(Columns.data);
    }

    @Override
    public String getTokenTypeId() {
        return get(Columns.tokenTypeId);
    }

    @Override
    public String getSlug() {
        return get(Columns.slug);
    }

    @Override
    public String getTokenableId() {
        return get(Columns.tokenableId);
    }

    @Override
    public String getCodeHashId() {
        return get(Columns.codeHashId);
    }

    @Override
    public boolean isMultiUse() {
        return getBoolean(Columns.multiUse);
    }

    @Override
    protected List<Column> getColumns() {
        // The cast through the raw List type is what lets the List of SqlColumn be returned as a
        // List of Column.
        return (List<Column>) (List) Columns.ALL_COLUMNS.getCollection();
    }

}
