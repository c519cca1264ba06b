/*
 * Describes a SQL column of a versioned map persistable: the map key, the column name, the SQL
 * data type and an optional value transform. Columns are made with the Builder, whose setters
 * return the builder for chaining. build checks the collected values and copies them into an Impl
 * with final fields. ID is the shared id column, VARCHAR(255) under key and name "id".
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.buildable.IBuild;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.util.Strings;

import java.util.function.Function;

public interface SqlColumn extends VersionedMapPersistable.Column {
    SqlColumn ID = SqlColumn.builder().setKey("id").setColumnName("id").setDataType("VARCHAR(255)").build();

    String getDataType();
    String getColumnName();

    static Builder builder() { return new Builder(); }
    /**
     * Shortcut for the three setters; the column-name check runs here as well.
     */
    static Builder builder(String key, String columnName, String dataType) {
        return new Builder().setKey(key).setColumnName(columnName).setDataType(dataType);
    }

    Object transformValue(Object value);

    class Builder implements IBuild<SqlColumn> {
        private String key;
        private String columnName;
        private String dataType;
        private Function<Object, Object> valueTransformFunction;
        /**
         * Each call builds a new Impl from the builder's current values, so one builder can yield
         * several columns.
         */
        @Override
        public SqlColumn build() { return new Impl(this); }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }
        public Builder setDataType(String dataType) {
            this.dataType = dataType;
            return this;
        }
        public Builder setColumnName(String columnName) {
            this.columnName = columnName;
            // The name is stored before the check, and a rejected name throws here, when it is
            // set, not later at build.
            if (Strings.containsMixedCaseChars(columnName)) {
                throw new RynsException("column name should be either all caps or all lower chars, invalid columnName: %s",
                        columnName);
            }
            return this;
        }

        public Builder setValueTransformFunction(Function<Object, Object> valueTransformFunction) {
            this.valueTransformFunction = valueTransformFunction;
            return this;
        }

        private static class Impl implements SqlColumn {
            private final String key;
            private final String columnName;
            private final String dataType;
            private final Function<Object, Object> valueTransformFunction;

            private Impl(Builder builder) {
                // Key and data type must be non-empty. A missing column name falls back to the
                // key, so key "email" with no name gives column "email".
                if (Strings.isAnyNullOrEmpty(builder.key, builder.dataType)) {
                    throw new RynsException("key & dataType are required values");
                }
                this.key = builder.key;
                this.columnName = Strings.firstNonEmpty(builder.columnName, builder.key);
                this.dataType = builder.dataType;
                this.valueTransformFunction = builder.valueTransformFunction;
            }

            @Override
            public String getDataType() { return dataType; }

            @Override
            public String getKey() { return key; }

            /**
             * Returns the key, so name() and getKey agree.
             */
            @Override
            public String name() { return key; }

            @Override
            public String getColumnName() { return columnName; }

            @Override
            public Object transformValue(Object value) {
                // Without a transform function, the value passes through unchanged.
                return valueTransformFunction == null ? value : valueTransformFunction.apply(value);
            }
        }

    }
}
