/*
 * Ordering key for log fields. Each field carries a double order and compareTo sorts by it, which
 * fixes the position of its value in AppRequestLog. withOrder builds the plain Impl holding that
 * number.
 */
package io.garnozo.platform.core.logging;

public interface LogField extends Comparable<LogField> {

    double getOrder();

    static LogField withOrder(final double order) {
        return new LogField.Impl(order);
    }

    @Override
    default int compareTo(LogField o) {
        return Double.compare(this.getOrder(), o.getOrder());
    }

    class Impl implements LogField {

        private final double order;

        private Impl(final double order) {
            this.order = order;
        }

        @Override
        public double getOrder() {
            return order;
        }
    }
}
