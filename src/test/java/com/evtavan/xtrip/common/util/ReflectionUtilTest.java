/*
 * Tests constructor lookup in ReflectionUtil, which matches public constructors by argument count
 * and then by runtime argument types. Each fixture class has a known set of constructors, so each
 * assertion checks the number of matches. findSinglePublicConstructor is checked only by
 * completing without an IllegalStateException. The last test reads a field through a MethodHandle
 * and expects the status field of a new TestObj to be 100.
 */
package com.evtavan.xtrip.common.util;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;

public class ReflectionUtilTest {
    private static class HasOneEmptyConstructor {
        public HasOneEmptyConstructor() {
        }
    }

    /**
     * Has a no-argument and an int constructor, so a one-argument lookup must reject the
     * no-argument one on count before checking types.
     */
    private static class HasOneEmptyOneParameterizedConstructor {
        public final int i;

        public HasOneEmptyOneParameterizedConstructor() {
            this(0);
        }

        public HasOneEmptyOneParameterizedConstructor(int i) {
            this.i = i;
        }
    }

    private static class AClass {
        public AClass(Object o) {
        }
    }

    @Test
    public void testEmptyConstructorFound() {
        Collection<Constructor<HasOneEmptyConstructor>> cs = ReflectionUtil.findPublicConstructors(HasOneEmptyConstructor.class);
        Assert.assertEquals(1, cs.size());
        Collection<Constructor<HasOneEmptyConstructor>> cs1 = ReflectionUtil.findPublicConstructors(HasOneEmptyConstructor.class, new Object[0]);
        Assert.assertEquals(1, cs1.size());
        // A null varargs array counts as length zero in the length helper, so the no-argument
        // constructor still matches.
        Collection<Constructor<HasOneEmptyConstructor>> cs2 = ReflectionUtil.findPublicConstructors(HasOneEmptyConstructor.class, (Object[]) null);
        Assert.assertEquals(1, cs2.size());
    }

    @Test
    public void testSubclass() {
        // An Integer is assignable to the Object parameter, so exactly one constructor matches and
        // no exception is thrown.
        ReflectionUtil.findSinglePublicConstructor(AClass.class, Integer.MIN_VALUE);
    }

    @Test
    public void testParameterizedPrimitiveConstructorFound() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // The boxed Integer 1 matches the int parameter because isAssignable is called with
        // autoboxing enabled.
        Collection<Constructor<HasOneEmptyOneParameterizedConstructor>> cs = ReflectionUtil.findPublicConstructors(HasOneEmptyOneParameterizedConstructor.class, 1);
        Assert.assertEquals(1, cs.size());
        Constructor<HasOneEmptyOneParameterizedConstructor> c = cs.iterator().next();
        Assert.assertEquals(1, c.getParameterTypes().length);
        Assert.assertEquals(int.class, c.getParameterTypes()[0]);

        Collection<Constructor<HasOneEmptyOneParameterizedConstructor>> cs1 = ReflectionUtil.findPublicConstructors(HasOneEmptyOneParameterizedConstructor.class, 1);
        Assert.assertEquals(1, cs1.size());
        Constructor<HasOneEmptyOneParameterizedConstructor> c1 = cs1.iterator().next();
        Assert.assertEquals(1, c1.getParameterTypes().length);
        Assert.assertEquals(int.class, c1.getParameterTypes()[0]);
        HasOneEmptyOneParameterizedConstructor instance = c1.newInstance(31_415);
        Assert.assertEquals(31_415, instance.i);

        // A null argument gives a null actual type, and isAssignable rejects null for the
        // primitive int, so no constructor matches.
        Collection<Constructor<HasOneEmptyOneParameterizedConstructor>> cs2 = ReflectionUtil.findPublicConstructors(HasOneEmptyOneParameterizedConstructor.class, new Object[]{null});
        Assert.assertEquals(0, cs2.size());
    }

    @Test
    public void testMethodHandle() {
        // The field is found with getDeclaredField, so it must be declared on TestObj itself.
        MethodHandle statusMH = ReflectionUtil.getMethodHandleForField(TestObj.class, "status");
        int status = ReflectionUtil.<Integer>getField(statusMH, new TestObj());
        Assert.assertEquals(100, status);
    }
}
