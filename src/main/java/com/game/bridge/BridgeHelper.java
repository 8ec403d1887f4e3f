/*
 * Finds and invokes methods, and reads or writes fields, by name through reflection, either
 * statically on a class named by string or on an object's runtime class. Where parameter types are
 * inferred, boxed Integer, Boolean, Character, Float, Double, Long and Byte arguments map to their
 * primitive types and every other argument to its exact runtime class. getMethod and getField look
 * at members declared on the class first and then at public ones, inherited included. The public
 * reflective calls catch every Exception and print it, returning null or nothing instead.
 * convertToString renders values as text, hashing byte arrays to lowercase hex through bytesMark
 * and bytestoHex.
 */
package com.game.bridge;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class BridgeHelper {
    /**
     * Builds exact parameter types from the arguments: (5, "x") gives {int.class, String.class},
     * which finds m(int, String) but not m(Integer, String) or m(Object, String). A subclass or
     * Short argument matches only a method declared with that exact type, and a null argument
     * throws while its class is read; all such failures are caught and printed.
     */
    public static void callStaticMethod(String className, String methodName, Object... args) {
        try {
            Class clazz = Class.forName(className);
            // A null or empty args array selects the zero-parameter method.
            if(args != null && args.length > 0) {
                Class [] argsClass = new Class[args.length];
                for ( int i = 0, j = args.length; i < j; i++ ) {
                    if(args[i] instanceof Integer)
                        argsClass[i] = int.class;
                    else if(args[i] instanceof Boolean)
                        argsClass[i] = boolean.class;
                    else if(args[i] instanceof Character)
                        argsClass[i] = char.class;
                    else if(args[i] instanceof Float)
                        argsClass[i] = float.class;
                    else if(args[i] instanceof Double)
                        argsClass[i] = double.class;
                    else if(args[i] instanceof Long)
                        argsClass[i] = long.class;
                    else if(args[i] instanceof Byte)
                        argsClass[i] = byte.class;
                    else
                        argsClass[i] = args[i].getClass();
                }

                Method method = getMethod(clazz, methodName, argsClass);
                // Lets private and package-private methods be called.
                method.setAccessible(true);
                // The null receiver only works for a static method; for an instance method invoke
                // throws, and that is caught below.
                method.invoke(null, args);
            }
            else {
                Method method = getMethod(clazz, methodName, null);
                method.setAccessible(true);
                method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes caller-supplied parameter types, so an object can be matched against a supertype, as
     * AdsBridge.init does with Activity. Unlike getMethod, it only searches methods declared on
     * the class itself, not inherited public ones. Returns the result, boxed for primitives, or
     * null for void methods and any failure.
     */
    public static Object callStaticMethodWithTypes(String className, String methodName, Class[] argsClass, Object... args) {
        Object ret = null;
        try {
            Class<?> clazz = Class.forName(className);
            if(argsClass != null && argsClass.length > 0) {
                Method method = clazz.getDeclaredMethod(methodName, argsClass);
                method.setAccessible(true);
                // args must line up with argsClass in count and type, or invoke throws
                // IllegalArgumentException, which is caught below.
                ret = method.invoke(null, args);
            }
            else {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                ret = method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as callStaticMethod, but returns the result, boxed for primitives; null can mean
     * a void method, a null result or a caught failure, and the caller cannot tell these apart.
     */
    public static Object callStaticMethodWithReturn(String className, String methodName, Object... args) {
        Object ret = null;
        try {
            Class clazz = Class.forName(className);
            if(args != null && args.length > 0) {
                Class [] argsClass = new Class[args.length];
                for ( int i = 0, j = args.length; i < j; i++ ) {
                    if(args[i] instanceof Integer)
                        argsClass[i] = int.class;
                    else if(args[i] instanceof Boolean)
                        argsClass[i] = boolean.class;
                    else if(args[i] instanceof Character)
                        argsClass[i] = char.class;
                    else if(args[i] instanceof Float)
                        argsClass[i] = float.class;
                    else if(args[i] instanceof Double)
                        argsClass[i] = double.class;
                    else if(args[i] instanceof Long)
                        argsClass[i] = long.class;
                    else if(args[i] instanceof Byte)
                        argsClass[i] = byte.class;
                    else
                        argsClass[i] = args[i].getClass();
                }

                Method method = getMethod(clazz, methodName, argsClass);
                method.setAccessible(true);
                ret = method.invoke(null, args);
            }
            else {
                Method method = getMethod(clazz, methodName, null);
                method.setAccessible(true);
                ret = method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Like callStaticMethod, but the lookup uses the runtime class of object and the method runs
     * on object itself. A non-public method inherited from a superclass is not found, since the
     * fallback only sees public ones; a null object throws inside the try and is caught.
     */
    public static void callMethod(Object object, String methodName, Object... args) {
        try {
            Class clazz = object.getClass();
            if(args != null && args.length > 0) {
                Class [] argsClass = new Class[args.length];
                for ( int i = 0, j = args.length; i < j; i++ ) {
                    if(args[i] instanceof Integer)
                        argsClass[i] = int.class;
                    else if(args[i] instanceof Boolean)
                        argsClass[i] = boolean.class;
                    else if(args[i] instanceof Character)
                        argsClass[i] = char.class;
                    else if(args[i] instanceof Float)
                        argsClass[i] = float.class;
                    else if(args[i] instanceof Double)
                        argsClass[i] = double.class;
                    else if(args[i] instanceof Long)
                        argsClass[i] = long.class;
                    else if(args[i] instanceof Byte)
                        argsClass[i] = byte.class;
                    else
                        argsClass[i] = args[i].getClass();
                }

                Method method = getMethod(clazz, methodName, argsClass);
                method.setAccessible(true);
                method.invoke(object, args);
            }
            else {
                Method method = getMethod(clazz, methodName, null);
                method.setAccessible(true);
                method.invoke(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the method's result, or null for a void method, a null result or a caught failure.
     */
    public static Object callMethodWithReturn(Object object, String methodName, Object... args) {
        Object ret = null;
        try {
            Class clazz = object.getClass();
            if(args != null && args.length > 0) {
                Class [] argsClass = new Class[args.length];
                for ( int i = 0, j = args.length; i < j; i++ ) {
                    if(args[i] instanceof Integer)
                        argsClass[i] = int.class;
                    else if(args[i] instanceof Boolean)
                        argsClass[i] = boolean.class;
                    else if(args[i] instanceof Character)
                        argsClass[i] = char.class;
                    else if(args[i] instanceof Float)
                        argsClass[i] = float.class;
                    else if(args[i] instanceof Double)
                        argsClass[i] = double.class;
                    else if(args[i] instanceof Long)
                        argsClass[i] = long.class;
                    else if(args[i] instanceof Byte)
                        argsClass[i] = byte.class;
                    else
                        argsClass[i] = args[i].getClass();
                }

                Method method = getMethod(clazz, methodName, argsClass);
                method.setAccessible(true);
                ret = method.invoke(object, args);
            }
            else {
                Method method = getMethod(clazz, methodName, null);
                method.setAccessible(true);
                ret = method.invoke(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null on failure, so a failed read looks the same as a field that holds null.
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            Class clazz = Class.forName(className);
            Field field = getField(clazz, fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setStaticFieldValue(String className, String fieldName, Object value) {
        try {
            Class clazz = Class.forName(className);
            // value must fit the field's type, or set throws IllegalArgumentException, which is
            // caught.
            Field field = getField(clazz, fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getFieldValue(Object object, String fieldName) {
        try {
            // The field is looked up on the runtime class of object, so a private field of a
            // superclass is not found; a null object throws inside the try.
            Field field = getField(object.getClass(), fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setFieldValue(Object object, String fieldName, Object value) {
        try {
            Field field = getField(object.getClass(), fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries any field declared on clazz first, then public fields including inherited ones; a
     * failed first attempt only logs a warning, while a failure of both throws
     * NoSuchFieldException to the calling helper.
     */
    private static Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.w("BridgeHelper", "getDeclaredField fail : " + clazz.getName() + "." + fieldName);
        }
        if (field == null) {
            field = clazz.getField(fieldName);
        }
        return field;
    }

    /**
     * Same two-step search for methods: declared on clazz with any access, then public including
     * inherited. Any exception from the first lookup is logged, not only NoSuchMethodException,
     * while the second lookup's NoSuchMethodException reaches the caller's catch.
     */
    private static Method getMethod(Class clazz, String methodName, Class[] argsClass) throws NoSuchMethodException {
        Method method = null;
        try {
            if (argsClass != null && argsClass.length != 0) {
                method = clazz.getDeclaredMethod(methodName, argsClass);
            } else {
                method = clazz.getDeclaredMethod(methodName);
            }
        } catch (Exception e) {
            Log.w("BridgeHelper", "getDeclaredMethod fail : " + clazz.getName() + "." + methodName);
        }
        if (method == null) {
            if (argsClass != null && argsClass.length != 0) {
                method = clazz.getMethod(methodName, argsClass);
            } else {
                method = clazz.getMethod(methodName);
            }
        }
        return method;
    }

    /**
     * Renders the listed boxed types with String.valueOf, for example 42 as "42" and true as
     * "true"; a byte array becomes the hex digest from bytesMark, and null or any other type gives
     * "".
     */
    public static String convertToString(Object object) {
        if(object == null)   return "";
        if(object instanceof String)
            return (String)object;
        if(object instanceof Integer)
            return String.valueOf(object);
        if(object instanceof Boolean)
            return String.valueOf(object);
        if(object instanceof Character)
            return String.valueOf(object);
        if(object instanceof Double)
            return String.valueOf(object);
        if(object instanceof Long)
            return String.valueOf(object);
        if(object instanceof Byte)
            return String.valueOf(object);
        if(object instanceof byte[])
            return bytesMark((byte[]) object);
        return "";
    }

    public static String bytesMark(byte[] data) {
        String text = "";
        try {
            // The algorithm name is kept in encoded form and recovered with r. If it cannot be
            // resolved or anything else throws, "" is returned.
            MessageDigest digestInstance = MessageDigest.getInstance(r("ZQ0"));
            digestInstance.update(data);
            text = bytestoHex(digestInstance.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String bytestoHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a signed byte into 0 to 255, so -1 becomes 255 and then "ff"
            // rather than a negative number.
            String hexString = Integer.toString(bytes[i] & 0xff, 16);
            // Values below 16 get a leading zero so each byte takes exactly two characters, for
            // example 10 becomes "a" and then "0a".
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            sb.append(hexString);
        }
        return sb.toString().toLowerCase();
    }

    // Rotates letters by 13 and digits by 5, swaps '.' and '-'
    public static String r(String key) {
        // Returns "" for null or empty input. The mapping is its own inverse: 13 plus 13 letters
        // and 5 plus 5 digits wrap around fully, and the swap undoes itself, so r(r(s)) equals s.
        if (key == null || key.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = key.length();
        for (int i = 0; i < length; i++) {
            char c = key.charAt(i);
            if (c >= 'a' && c <= 'z') {
                // For example 'a' becomes 'n', while 'p' goes past 'z' and wraps to 'c'.
                c = (char) (c + 13);
                if (c > 'z') {
                    c = (char) (c - 26);
                }
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) (c + 13);
                if (c > 'Z') {
                    c = (char) (c - 26);
                }
            } else if (c >= '0' && c <= '9') {
                // For example '3' becomes '8', while '7' overflows to '<' and then wraps to '2'.
                c = (char) (c + 5);
                if (c > '9') {
                    c = (char) (c - 10);
                }
            }
            else
            {
                // '.' and '-' have adjacent codes, so subtracting or adding one swaps them; all
                // other characters pass through unchanged.
                if ( c == '.' )
                {
                    c = (char) (c - 1);
                }
                else if ( c == '-' )
                {
                    c = (char) (c + 1);
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
