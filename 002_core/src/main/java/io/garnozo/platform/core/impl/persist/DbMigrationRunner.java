/*
 * Runs each enabled migration that DbMigrationManager returns, one DbMigrationRun request per
 * migration, and reports how many succeeded and failed. One-time migrations that already have a
 * recorded run time are skipped. A one-time migration flagged for restart stops the process right
 * after it succeeds.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import lombok.Getter;

import java.util.Collection;

public interface DbMigrationRunner {

  @Getter
  class Out{
    private final int successCount;
    private final int failCount;

    private Out(int successCount, int failCount) {
      this.successCount = successCount;
      this.failCount = failCount;
    }
  }

  class In extends AbstractBuildable implements Input<Out>{

    public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

    @Override
    public InputType<In> getInputType(){return REQUEST_TYPE;}

  }

  @HandlerBinding(In.class)
  class DbMigrationRunnerHandler implements SimpleHandler<In, Out>{

    private static final Logger LOGGER = Logger.getLogger(DbMigrationRunnerHandler.class);

    @Override
    public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out){
      // Passes null as the filter argument to getAll.
      Collection<DbMigration> dbMigrations = DbMigrationManager.get(rc).getAll(rc, null);

      int successCount = 0;
      int failCount = 0;

      for (DbMigration dbMigration: dbMigrations){

        if (!dbMigration.isEnabled()){
          LOGGER.info(rc,"Skipping not enabled migration: %s", dbMigration);
          continue;
        }

        final DbMigrationStatusManager dbMigrationStatusManager = DbMigrationStatusManager.get(rc);

        // A lastRunAt above zero marks a one-time migration as done; migrations that are not
        // one-time run on every pass.
        if(dbMigration.isOneTime()){
          final DbMigrationStatus dbMigrationStatus = dbMigrationStatusManager
              .getMigrationStatus(rc, dbMigration);
          if (dbMigrationStatus != null && dbMigrationStatus.lastRunAt() > 0L){
            continue;
          }
        }

        DbMigrationRun.In dbMigrationReq = new DbMigrationRun.In();
        dbMigrationReq.dbMigration.set(dbMigration);
        Output<DbMigrationRun.Out> dbMigrationRes = InputHandler.handle(rc, dbMigrationReq);

        try{

          // DbMigrationRun sets a body only on success, so a failed run leaves no body, this read
          // throws into the catch, and the migration is counted as failed.
          int affectedRows = dbMigrationRes.getBody().getAffectedRows();
          LOGGER.info(rc,"Successfully updated db with script: %s, affected row: %d",
              dbMigration.getId(), affectedRows);
          successCount++;
          // Exits with status 1 before later migrations in the collection run; this migration's
          // status was saved during DbMigrationRun, so it is skipped on the next pass.
          if (dbMigration.isOneTime() && dbMigration.isNeedAppRestart()) {
            LOGGER.info(rc,"Exiting application for restart for dbMigration: %s", dbMigration);
            System.exit(1);
          }
        } catch (Exception e){
          LOGGER.info(rc,"Failed to update db with script id: %s", dbMigration.getId());
          failCount++;
          // The failure is logged and counted before reThrowIfNeeded decides whether the exception
          // ends the loop.
          ExceptionService.reThrowIfNeeded(rc, e);
        }
      }
      // Skipped migrations count in neither total: with five migrations, one disabled, one
      // already-run one-time, two succeeding and one failing, this logs ran 3, 2 succeed, 1
      // failed.
      LOGGER.info(rc, "ran %d DbMigration scripts, %d succeed, %d failed",
          successCount+failCount, successCount, failCount);
      out.body.set(new Out(successCount, failCount));
      out.addSuccessResponseCode(rc, in);
    }
  }
}
