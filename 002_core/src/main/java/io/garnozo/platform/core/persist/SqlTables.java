/*
 * Central list of table-name constants for SQL persistence. Most constant names match the table
 * name they hold.
 */
package io.garnozo.platform.core.persist;

public interface SqlTables {
    public static final String RESOURCE_MAPPING = "resource_mapping";
    public static final String EMAIL_MESSAGE = "email_message";
    public static final String USER_GROUP = "user_group";
    public static final String USER_GROUP_POLICY_STATEMENT = "user_group_policy_statement";
    /**
     * The constant name differs from its value: UPDATE_TRANSACTION holds update_audit, which
     * matches the UpdateAudit type, so search by both name and value when renaming.
     */
    public static final String UPDATE_TRANSACTION = "update_audit";
    public static final String POLICY_FIELD = "policy_field";
    public static final String SMS_MESSAGE = "sms_message";
    public static final String ACTION_GROUP = "action_group";
    public static final String AUTHORIZATION_POLICY = "authorization_policy";
    public static final String ACTIVATION = "activation";
    public static final String ACTION = "action";
    public static final String AUTHORIZATION_POLICY_STATEMENT = "authorization_policy_statement";
    public static final String JOB_STATE = "job_state";
    public static final String USER_TRACE_CONFIG = "user_trace_config";
}
