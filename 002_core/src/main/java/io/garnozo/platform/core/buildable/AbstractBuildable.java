/*
 * Keeps a one-way built flag: after build(), Params bound to this object ignore set calls.
 */
package io.garnozo.platform.core.buildable;

public abstract class AbstractBuildable implements Buildable {

    private boolean built;

    @Override
    public void build() {
        built = true;
    }

    @Override
    public boolean isBuilt() {
        return built;
    }
}
