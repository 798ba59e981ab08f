/*
 * Subclasses choose a concrete class for an object, given its declared REST type.
 * determineEntityType calls the subclass hook, then throws NullPointerException if the result is
 * null and IllegalStateException if restType cannot be assigned from it.
 */
package com.evtavan.xtrip.common.rest;

import java.util.Objects;

public abstract class TypeDiscriminator {

    public abstract boolean isAwareOf(Class<?> type);

    public final Class<?> determineEntityType(Object object, Class<?> restType) throws Exception {
        Class<?> result = Objects.requireNonNull(determineEntityTypeFromObject(object, restType), "Discriminated type cannot be null");
        if (!restType.isAssignableFrom(result)) {
            throw new IllegalStateException(String.format("Original type must be assignable from discriminated type %s", result.getName()));
        }
        return result;
    }

    protected abstract Class<?> determineEntityTypeFromObject(Object object, Class<?> restType);

}
