/*
 * Static reflection helpers that read field values, list fields and methods, and call methods by
 * name. Most start at an object's runtime class and climb getSuperclass towards Object, so
 * inherited members are found. getFieldValue, getFieldByCondition with its two callers, and
 * getStaticFinalValues look only at the one class. Lookup and access failures are mostly caught
 * and printed, giving null or an empty list. findAll is the shared walker behind findAllField and
 * findAllMethods, and getParameterTypes with getWrapperClass supply the argument matching in
 * callMethodByName.
 */
package com.fl.saas.common.util;

import android.text.TextUtils;

import androidx.arch.core.util.Function;

import com.fl.saas.common.util.feature.Predicate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反射工具
 */
public class ReflectUtils {

    /**
     * Gives each argument's runtime class, or null for no arguments, which callMethodByName then
     * never indexes. Every argument must be non-null, since its class is read. A boxed argument
     * such as 5 yields Integer.class, which is why callMethodByName widens the method's parameter
     * types through getWrapperClass before comparing.
     */
    private static Class<?>[] getParameterTypes(Object... parameters) {
        if (parameters == null || parameters.length == 0)
            return null;
        Class<?>[] types = new Class<?>[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Object obj = parameters[i];
            Class<?> clz = obj.getClass();
            if (clz.isPrimitive()) {
                if (obj instanceof Integer) {
                    clz = Integer.TYPE;
                } else if (obj instanceof Long) {
                    clz = Long.TYPE;
                } else if (obj instanceof Double) {
                    clz = Double.TYPE;
                } else if (obj instanceof Float) {
                    clz = Float.TYPE;
                } else if (obj instanceof Boolean) {
                    clz = Boolean.TYPE;
                } else if (obj instanceof Short) {
                    clz = Short.TYPE;
                } else if (obj instanceof Byte) {
                    clz = Byte.TYPE;
                } else if (obj instanceof Character) {
                    clz = Character.TYPE;
                }
            }
            types[i] = clz;
        }
        return types;
    }

    /**
     * Maps each of the eight primitive types to its box class, e.g. int.class to Integer.class.
     * Null, reference types and void.class come back unchanged.
     */
    public static Class<?> getWrapperClass(Class<?> clz) {
        if (clz != null && clz.isPrimitive()) {
            if (clz == Integer.TYPE) {
                clz = Integer.class;
            } else if (clz == Long.TYPE) {
                clz = Long.class;
            } else if (clz == Double.TYPE) {
                clz = Double.class;
            } else if (clz == Float.TYPE) {
                clz = Float.class;
            } else if (clz == Boolean.TYPE) {
                clz = Boolean.class;
            } else if (clz == Short.TYPE) {
                clz = Short.class;
            } else if (clz == Byte.TYPE) {
                clz = Byte.class;
            } else if (clz == Character.TYPE) {
                clz = Character.class;
            }
        }
        return clz;
    }

    /**
     * 沿继承链查找并获取字段的值
     */
    public static Object getSuperFieldValue(Object obj, String fieldName) {
        // Returns the value from the first class, walking up from the runtime class, that declares
        // the name, so a subclass field hiding a parent field of the same name wins. Null comes
        // back both when no class declares the field and when it holds null, and the two cannot be
        // told apart.
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Class clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * 根据类、字段名反射获取字段（含父类）
     */
    public static Field getField(Class<?> clz, String fieldName) {
        // Same upward walk, but returns the accessible Field itself, or null if no class declares
        // it. Each level lacking the field prints a stack trace.
        Field field = null;
        if (clz == null || TextUtils.isEmpty(fieldName))
            return field;
        while (clz != null) {
            try {
                field = clz.getDeclaredField(fieldName);
                field.setAccessible(true);
                break;
            } catch (NoSuchFieldException | SecurityException e) {
                e.printStackTrace();
                clz = clz.getSuperclass();
            }
        }
        return field;
    }

    public static Field getField(Object object, String fieldName) {
        if (object == null)
            return null;
        Class<?> clz = object.getClass();
        return getField(clz, fieldName);
    }

    /**
     * 反射获取字段值
     */
    public static Object getFieldValue(Object object, String fieldName) {
        // Unlike getSuperFieldValue, only the runtime class itself is searched. A field declared
        // in a parent gives null after a printed NoSuchFieldException.
        if (object == null || TextUtils.isEmpty(fieldName))
            return null;
        Object fieldValue = null;
        Class<?> clz = object.getClass();
        try {
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return fieldValue;
    }

    /**
     * 通过条件过滤，获取一个类及其父类中所有的成员
     *
     * @param getter 获取成员的函数
     * @param filter 过滤器
     * @param <T>    成员类型
     * @return 成员列表
     */
    public static <T> List<T> findAll(Class<?> cls, Function<Class<?>, List<? extends T>> getter, Predicate<? super T> filter) {
        // Calls getter once per level from cls up to Object and keeps the passing members in that
        // order, subclass first; a null filter keeps all. The getter must not return null, since
        // its list is iterated directly. Members it returns at several levels are kept each time.
        List<T> items = new ArrayList<>();
        if (cls == null) return items;
        Class<?> current = cls;
        while (current != null) {
            List<? extends T> list = getter.apply(current);
            for (T t : list) {
                if (filter == null || filter.test(t)) {
                    items.add(t);
                }
            }
            current = current.getSuperclass();
        }
        return items;
    }

    /**
     * 通过条件过滤，获取一个对象的类及其父类中所有的成员
     *
     * @param getter 获取成员的函数
     * @param filter 过滤器
     * @param <T>    成员类型
     * @return 成员列表
     */
    public static <T> List<T> findAll(Object object, Function<Class<?>, List<? extends T>> getter, Predicate<? super T> filter) {
        List<T> items = new ArrayList<>();
        if (object == null) return items;
        Class<?> cls = object.getClass();
        return findAll(cls, getter, filter);
    }

    /**
     * 获取所有的字段（含父类）
     *
     * @return 字段列表
     */
    public static List<Field> findAllField(final Class<?> cls) {
        // Includes private, static and Object's own declared fields; none are made accessible.
        return findAll(cls, (clz) -> Arrays.asList(clz.getDeclaredFields()), (f) -> true);
    }

    /**
     * 获取所有的字段（含父类）
     *
     * @return 字段列表
     */
    public static List<Field> findAllField(Object object) {
        if (object == null) {
            return new ArrayList<>();
        }
        return findAllField(object.getClass());
    }

    /**
     * 获取所有的方法（含父类）
     *
     * @return 方法列表
     */
    public static List<Method> findAllMethods(Class<?> cls) {
        // Methods are listed per level, so an override and the method it overrides both appear,
        // subclass version first.
        return findAll(cls, (clz) -> Arrays.asList(clz.getDeclaredMethods()), (m) -> true);
    }

    /**
     * 获取所有的方法（含父类）
     *
     * @return 方法列表
     */
    public static List<Method> findAllMethods(Object object) {
        if (object == null)
            return new ArrayList<>();
        return findAllMethods(object.getClass());
    }

    /**
     * 根据条件查找所有的Methods
     */
    public static List<Method> findMethodsByPredicate(Class<?> clz, Predicate<Method> test) {
        List<Method> list = new ArrayList<>();

        if(clz == null || test == null){
            return list;
        }
        Class<?> root = clz;
        while (root != null){
            // getMethods already includes inherited public methods, so a method met again at a
            // superclass level is skipped. Non-public methods are never found.
            Method[] methods = root.getMethods();
            if(methods != null){
                for (Method method: methods) {
                    // contains relies on Method.equals, which compares declaring class, name, and
                    // parameter and return types. An override and the parent method it overrides
                    // differ in declaring class, so both are kept.
                    if(test.test(method) && !list.contains(method)){
                        list.add(method);
                    }
                }
            }
            root = root.getSuperclass();
        }
        return list;
    }

    /**
     * 根据类，返回值来查找 Methods
     */
    public static List<Method> findMethodsByType(Class<?> clz, Class<?> returnType) {
        // Return types are compared by identity. A method returning ArrayList is not found for
        // List.class, and int.class and Integer.class do not match.
        return findMethodsByPredicate(clz, m -> m.getReturnType() == returnType);
    }

    /**
     * 根据对象，返回值来查找对应的Method
     */
    public static List<Method> findMethodsByType(Object object, Class<?> returnType){
        List<Method> list = new ArrayList<>();
        if(object == null || returnType == null){
            return list;
        }
        return findMethodsByType(object.getClass(), returnType);
    }


    /**
     * 根据对象和方法名，反射调用方法（取第一个名称相同、参数能接受实参的方法）
     */
    public static <T> T callMethodByName(Object obj, String methodName, Object... parameters) {
        // Stops at the first level, from the runtime class up, that holds a match, so a subclass
        // method beats a parent's. A match has the same name and argument count, and each boxed
        // parameter type must accept the argument's class. Example: with argument 5 (Integer),
        // foo(int) matches because getWrapperClass turns int into Integer, while foo(long) is
        // skipped because Long is not assignable from Integer. Null comes back when nothing
        // matches, when anything throws, or for void methods. The result is cast to T unchecked.
        if (obj == null || TextUtils.isEmpty(methodName))
            return null;
        try {
            Method method = null;
            Class<?>[] methodParameters = getParameterTypes(parameters);
            Class<?> temp = obj.getClass();
            while (temp != null) {
                try {
                    // getDeclaredMethods has no defined order, so with two overloads of the same
                    // arity that both accept the arguments either may be picked.
                    Method[] ms = temp.getDeclaredMethods();
                    for (Method m : ms) {
                        Class<?>[] paramTypes = m.getParameterTypes();
                        if (methodName.equals(m.getName()) && (parameters.length == paramTypes.length)) {
                            // With no arguments, any same-name zero-parameter method matches at
                            // once, and the null methodParameters is never indexed.
                            if (parameters.length != 0) {
                                int i = 0;
                                for (; i < methodParameters.length; i++) {
                                    if (!getWrapperClass(paramTypes[i]).isAssignableFrom(methodParameters[i])) {
                                        break;
                                    }
                                }
                                // An argument the parameter cannot take: try the next overload.
                                if (i < methodParameters.length) {
                                    continue;
                                }
                            }
                            method = m;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (method != null) {
                    break;
                }
                temp = temp.getSuperclass();
            }
            if (method == null)
                return null;
            // Lets private or protected methods found at any level be invoked.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException and ends in the catch below as null.
            return (T) method.invoke(obj, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在某个对象（含父类）中查找值满足条件的字段
     */
    public static <T> T getFieldValueByCondition(Object obj, Function<Object, Boolean> predicate) {
        // The predicate sees field values, not fields. The first field, in declared order from the
        // runtime class upward, whose value it maps to TRUE is returned. A null or false answer
        // skips the field, and null values are offered too. Object's own fields are never checked,
        // because the loop stops there.
        if (obj == null || predicate == null) {
            return null;
        }
        Class<?> objClz = obj.getClass();
        while (objClz != Object.class) {
            for (Field f : objClz.getDeclaredFields()) {
                f.setAccessible(true);
                Object o = null;
                try {
                    o = f.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    continue;
                }
                if (Boolean.TRUE.equals(predicate.apply(o))) {
                    return (T) o;
                }
            }
            objClz = objClz.getSuperclass();
        }
        return null;
    }

    /**
     * 在某个类中查找特定条件的字段，返回其值
     */
    public static <T> T getFieldByCondition(Object obj, Function<Field, Boolean> predicate) {
        // Only the runtime class's own declared fields are tested, so inherited fields are never
        // found. A matching field that cannot be read is skipped, and the search goes on.
        if (obj == null || predicate == null) {
            return null;
        }
        Class<?> clz = obj.getClass();
        for (Field f : clz.getDeclaredFields()) {
            if (Boolean.TRUE.equals(predicate.apply(f))) {
                try {
                    f.setAccessible(true);
                    return (T) f.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 根据类型名查找字段
     */
    public static <T> T getFieldValueByTypeName(Object object, String typeName) {
        if (object == null || TextUtils.isEmpty(typeName)) {
            return null;
        }
        // Compares simple names only, so a class named String in any package matches "String".
        return getFieldByCondition(object, (f) -> TextUtils.equals(f.getType().getSimpleName(), typeName));
    }

    /**
     * 在指定类中查找所有给定类型的静态常量
     *
     * @param cls  要查询的类
     * @param type 字段类型
     * @param <T>  字段类型
     * @return 字段值列表
     */
    public static <T> List<T> getStaticFinalValues(Class<?> cls, Class<T> type) {
        // cls must be non-null. Only cls's own static final fields whose declared type is exactly
        // type are read, so Integer.class does not pick up int constants. Values come in the order
        // getDeclaredFields gives, read through get(null).
        Field[] fields = cls.getDeclaredFields();
        List<T> res = new ArrayList<>();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (!(Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))) {
                continue;
            }
            Class<?> ftype = field.getType();
            if (ftype == type) {
                try {
                    field.setAccessible(true);
                    T value = (T) field.get(null);
                    res.add(value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 根据类型查找字段内容
     */
    public static <T> T getFieldValueByType(Object obj, Class<T> type) {
        if (obj == null || type == null) {
            return null;
        }
        // Exact type identity: a field declared as a supertype or interface does not match, even
        // when it holds such a value. The first matching field declared wins.
        return getFieldByCondition(obj, f -> f.getType() == type);
    }

    /**
     * 根据字段名不停迭代寻找值
     */
    public static Object getFieldRecursionValue(Object arg, String... keys) {
        // Reads each key from the previous result through getSuperFieldValue, so keys a, b give
        // obj.a.b. A missing field, a null value along the way or an empty key all end in null.
        if (arg == null || keys == null || keys.length == 0) {
            return null;
        }
        for (String key : keys) {
            if (arg != null && !TextUtils.isEmpty(key)) {
                arg = getSuperFieldValue(arg, key);
            } else {
                arg = null;
                break;
            }
        }
        return arg;
    }
}
