/*
 * Exercises the static helpers of ReflectUtils on a two-level fixture, Sub extending Base, where
 * Sub shadows Base's name field and holds a Base reference for chained lookups. The tests fix
 * which helpers search superclasses and which look only at the object's own class. They also fix
 * that null links and missing names end in null rather than an exception, and how calls pick
 * private, primitive-parameter and overloaded methods.
 */
package com.fl.saas.common.util;

import static com.fl.saas.common.util.ReflectUtils.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {
    static class Base {
        static final int C = 7;
        static int notFinal = 1;
        private int a = 1;
        String name = "base";

        private String hello(String s, Integer n) {
            return s + n;
        }

        public StringBuilder sb() {
            return null;
        }
    }

    static class Sub extends Base {
        String name = "sub";
        Base next;
        private long id = 3L;

        int twice(int x) {
            return x * 2;
        }

        String over(String s) {
            return "s";
        }

        String over(Integer i) {
            return "i";
        }
    }

    /**
     * next.name is set to n so a chained lookup can be told apart from a read of sub's own name;
     * next.next stays null.
     */
    private Sub sub() {
        Sub sub = new Sub(), next = new Sub();
        next.name = "n";
        sub.next = next;
        return sub;
    }

    @Test
    public void fieldsAlongPaths() {
        Sub sub = sub();
        assertEquals(1, getSuperFieldValue(sub, "a"));
        // Sub's shadowing field wins over Base's, so the search starts at the object's class and
        // moves upward.
        assertEquals("sub", getSuperFieldValue(sub, "name"));
        assertEquals("n", getFieldRecursionValue(sub, "next", "name"));
        assertNull(getFieldRecursionValue(sub, "next", "next", "name"));
        assertEquals(Base.class, getField(sub, "a").getDeclaringClass());
        assertNull(getField(Sub.class, "none"));
        assertEquals(3L, getFieldValue(sub, "id"));
        // a is declared only in Base, so getFieldValue, unlike getSuperFieldValue, stays within
        // the object's own class.
        assertNull(getFieldValue(sub, "a"));
    }

    @Test
    public void findAcrossSuperclasses() {
        int names = 0;
        for (Field f : findAllField(sub())) {
            names += f.getName().equals("name") ? 1 : 0;
        }
        assertEquals(2, names);
        boolean hello = false, twice = false, object = false;
        for (Method m : findAllMethods(Sub.class)) {
            hello |= m.getName().equals("hello");
            twice |= m.getName().equals("twice");
            object |= m.getName().equals("wait");
        }
        assertTrue(hello && twice && object);
        List<Method> sbs = findMethodsByType(sub(), StringBuilder.class);
        assertEquals("sb", sbs.get(0).getName());
        // twice returns int and no method returns Integer, so return types are compared as
        // declared, without boxing.
        assertTrue(findMethodsByType(sub(), Integer.class).isEmpty());
    }

    @Test
    public void callsAndValueLookups() {
        Sub sub = sub();
        assertEquals("x2", callMethodByName(sub, "hello", "x", 2));
        // The boxed argument 4 still finds twice(int), and the int result comes back boxed as 8.
        assertEquals(Integer.valueOf(8), callMethodByName(sub, "twice", 4));
        assertNull(callMethodByName(sub, "none"));
        assertEquals("s", callMethodByName(sub, "over", "a"));
        assertEquals("i", callMethodByName(sub, "over", 1));
        assertEquals(3L, (long) getFieldValueByCondition(sub, o -> o instanceof Long));
        assertEquals("base", getFieldValueByCondition(sub, o -> "base".equals(o)));
        assertSame(sub.next, getFieldValueByTypeName(sub, "Base"));
        // Only C qualifies: notFinal is static but not final, and a is neither.
        assertEquals(Collections.singletonList(7), getStaticFinalValues(Base.class, int.class));
        assertSame(sub.next, getFieldValueByType(sub, Base.class));
        // Sub has a String field, yet Object finds nothing, so a field's declared type must equal
        // the given class rather than merely be assignable to it.
        assertNull(getFieldValueByType(sub, Object.class));
        assertEquals(Integer.class, getWrapperClass(int.class));
        assertEquals(String.class, getWrapperClass(String.class));
    }
}
