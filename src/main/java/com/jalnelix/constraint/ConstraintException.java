/*
 * Holds the unchecked exception type thrown when an argument is invalid.
 */
package com.jalnelix.constraint;

final class ConstraintException {

    static final class IllegalArgumentException extends RuntimeException {

        IllegalArgumentException(String message) {
            super(message);
        }
    }
}
