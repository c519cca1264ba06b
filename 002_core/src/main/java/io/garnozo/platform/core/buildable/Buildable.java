/*
 * Contract of build() and isBuilt(); buildIt builds its argument only if it is Buildable, then
 * returns it.
 */
package io.garnozo.platform.core.buildable;

public interface Buildable {

    static <T> T buildIt(T t) {
        if (t instanceof Buildable) {
            ((Buildable) t).build();
        }
        return t;
    }

    void build();

    boolean isBuilt();
}
