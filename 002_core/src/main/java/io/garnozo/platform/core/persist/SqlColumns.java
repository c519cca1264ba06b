/*
 * Shared SQL column definitions, each pairing a camelCase key with a snake_case column name and an
 * SQL data type. The first three use the SqlColumn.builder shortcut with those three values in
 * that order; the last two set the same values through the Builder setters.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.impl.persist.sql.SqlColumn;

public interface SqlColumns {

    public static final SqlColumn PROVISIONING_RESOURCE_ID = SqlColumn.builder("provisioningResourceId","provisioning_resource_id", "VARCHAR(255)").build();
    public static final SqlColumn EXTERNAL_RESOURCE_ID = SqlColumn.builder("externalResourceId","external_resource_id", "VARCHAR(255)").build();
    public static final SqlColumn APPLICATION_ID = SqlColumn.builder("applicationId","application_id", "VARCHAR(255)").build();
    public static final SqlColumn JOB_ID = new SqlColumn.Builder().setKey("jobId").setColumnName("job_id").setDataType("VARCHAR(100)").build();
    public static final SqlColumn LAST_RUN = new SqlColumn.Builder().setKey("lastRun").setColumnName("last_run").setDataType("BIGINT").build();

}
