/*
 * Runs one DbMigration's script through PersistenceService and then records when it ran. After the
 * script returns its affected row count, the handler reuses or creates the migration's status
 * record, stamps the current time and saves it, which is what lets DbMigrationRunner skip one-time
 * migrations on later passes.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;
import lombok.Getter;

public interface DbMigrationRun {
  @Getter
  class Out{
    /**
     * Row count returned by PersistenceService.runDbMigration for the script.
     */
    private final int affectedRows;

    private Out(int affectedRows){
      this.affectedRows = affectedRows;
    }
  }

  class In extends AbstractBuildable implements Input<Out> {
    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);
    public final ResourceParam<DbMigration> dbMigration = new ResourceParam<>(this);

    @Override
    public InputType<In> getInputType(){return REQUEST_TYPE;}
  }

  @HandlerBinding(DbMigrationRun.In.class)
  class Handler implements SimpleHandler<In, Out> {
    private static final Logger LOGGER = Logger.getLogger(Handler.class);

    @Override
    public void doValidate(RequestContext rc, In in, Output.Buildable<Out> out){
      if (Utils.isAnyNullOrEmpty(in.dbMigration)) {
        out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "dbMigration");
      }
    }

    @Override
    public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out){
      try{

        final int affectedRows = PersistenceService.get(rc).runDbMigration(rc, in.dbMigration.get());

        // Looked up only after the script has run; a status that is not a
        // DbMigrationStatusPersistable fails the cast below and is replaced by a new persistable.
        final DbMigrationStatus dbMigrationStatus = DbMigrationStatusManager.get(rc).getMigrationStatus(rc, in.dbMigration.get());

        // Reuses an existing persistable status or builds one holding only the migration id,
        // stamps lastRunAt, and saves it; the result is null when nothing was saved.
        final DbMigrationStatusPersistable dbMigrationStatusPersisted = Optional2.ofNullSafeCast(dbMigrationStatus, DbMigrationStatusPersistable.class)
            .or(()->new DbMigrationStatusPersistable(in))
            .accept(p -> p.ranNow(rc))
            .map(p -> PersistenceService.saveIt(rc, p))
            .get();

        // A failed status save is only logged, because the script has already run, so the request
        // still reports success with its row count.
        if (dbMigrationStatusPersisted == null) {
          LOGGER.error(rc, "Unable to create DB Migration status dbMigration: %s", in.dbMigration.get());
        }

        out.body.set(new Out(affectedRows));
        out.addSuccessResponseCode(rc, in);

      } catch (RynsException rynsException) {
        // A RynsException from the script, the status lookup or the save ends here with a failure
        // code and no body set.
        LOGGER.error(rc, rynsException, "PersistenceService.runDbMigration error running dbMigration script with id: %s", in.dbMigration.get().getId());
        out.addFailureResponseCode(rc, in);
      }
    }
  }
}
