/*
 * Measures elapsed wall-clock milliseconds from a start to the first stop. start has no effect
 * once a start time is set, while reStart resets both times.
 */
package io.garnozo.platform.core.util;

public class StopWatch {

    private long startTime;
    private long endTime;

    public static StopWatch startNew() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        return stopWatch;
    }

    private StopWatch() {
    }

    public void start() {
        start(false);
    }

    public void reStart() {
        start(true);
    }

    private void start(boolean reset) {
        if (this.startTime == 0 || reset) {
            this.startTime = System.currentTimeMillis();
            this.endTime = 0;
        }
    }

    public long stop() {
        // Only the first stop records the end time, so started at 1000 and stopped at 1250, every
        // later call returns 250.
        if (endTime == 0) this.endTime = System.currentTimeMillis();
        return endTime - startTime;
    }

}
