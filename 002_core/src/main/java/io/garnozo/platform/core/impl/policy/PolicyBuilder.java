/*
 * Declares an empty public class with no fields or methods.
 */
package io.garnozo.platform.core.impl.policy;

public class PolicyBuilder {
}
