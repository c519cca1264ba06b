/*
 * Immutable DbMigration built through a Builder: callers get a Builder from builder(), set the
 * script and flags, and build() copies them into final fields.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;

public class DbMigrationImpl extends JavaResource implements DbMigration{

  private final String script;
  private final boolean oneTime;
  private final boolean needAppRestart;
  private final boolean enabled;

  public static Builder builder(ResourceType resourceType, String instanceId){
    return new DbMigrationImpl.Builder(resourceType, instanceId);
  }

  @Override
  public String getScript(){
    return script;
  }

  @Override
  public boolean isOneTime(){
    return oneTime;
  }

  @Override
  public boolean isNeedAppRestart(){
    return needAppRestart;
  }

  @Override
  public boolean isEnabled(){
    return enabled;
  }

  /**
   * Copies the builder's values once, so later changes to the same builder do not affect an
   * instance already built.
   */
  private DbMigrationImpl(Builder builder){
    super(builder);
    script = builder.script;
    oneTime = builder.oneTime;
    needAppRestart = builder.needAppRestart;
    enabled = builder.enabled;
  }

  /**
   * Unset fields keep Java defaults, so a migration built without setEnabled(true) has enabled
   * false and is skipped by DbMigrationRunner, and one built without setScript has a null script.
   */
  public static class Builder extends JavaResource.Builder {
    private String script;
    private boolean oneTime;
    private boolean needAppRestart;
    private boolean enabled;

    public Builder setScript(String script){
      this.script = script;
      return this;
    }

    /**
     * Private, so builder() is the only way to get one from outside this class.
     */
    private Builder(ResourceType resourceType, String instanceId){
      super(resourceType, instanceId);
    }

    public Builder setOneTime(boolean oneTime){
      this.oneTime = oneTime;
      return this;
    }

    public Builder setNeedAppRestart(boolean needAppRestart){
      this.needAppRestart = needAppRestart;
      return this;
    }

    public Builder setEnabled(boolean enabled){
      this.enabled = enabled;
      return this;
    }

    @Override
    public DbMigrationImpl build(){
      return new DbMigrationImpl(this);
    }
  }
}
