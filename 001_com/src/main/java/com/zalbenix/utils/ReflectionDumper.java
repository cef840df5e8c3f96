/*
 * Prints an object's class outline to System.err: modifiers and name, superclass, interfaces,
 * declared constructors, methods and fields, plus field values where they can be read. Only the
 * given class is walked; the superclass is named but its members are not printed.
 */
package com.zalbenix.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * dump the contents of an object to System.err.
 *
 */
public class ReflectionDumper {
	public static void dump(final Object obj) {
		System.err.println("\n ************** DUMP ************** \n");
		System.err.println("Object: " + obj);
		if (obj != null) {
			dumpClass(obj, obj.getClass());
		}
		System.err.println("\n ************ END DUMP ************ \n");
	}

	/**
	 * clazz need not be obj's own class. Fields are read from obj, and a null clazz prints only
	 * its header line.
	 */
	public static void dumpClass(final Object obj, final Class clazz) {
		System.err.println("Class: " + clazz);
		if (clazz == null) {
			return;
		}
		printModifiers(clazz.getModifiers());
		System.err.println(clazz.getName());
		final Class superclazz = clazz.getSuperclass();
		if (superclazz != null) {
			System.err.println("extends " + superclazz.getName());
		}

		final Class[] interfaces = clazz.getInterfaces();
		// "implements " is printed even when the list is empty, and each interface goes on its own
		// line.
		System.err.println("implements ");
		for (int i = 0; i < interfaces.length; i++) {
			System.err.println(interfaces[i].getName() + " ");
		}

		final Constructor[] constructors = clazz.getDeclaredConstructors();
		System.err.println("Constructors:");
		for (int i = 0; i < constructors.length; i++) {
			System.err.println(constructors[i]);
		}

		final Method[] methods = clazz.getDeclaredMethods();
		System.err.println("Methods:");
		for (int i = 0; i < methods.length; i++) {
			System.err.println(methods[i]);
		}

		final Field[] fields = clazz.getDeclaredFields();
		System.err.println("Fields:");
		for (int i = 0; i < fields.length; i++) {
			Object value;
			// A field that cannot be read is printed without a value; this covers fields that are
			// not public or not present on obj, since no accessibility change is made. A field
			// holding null prints the same way.
			try {
				value = fields[i].get(obj);
			} catch (final Exception e) {
				value = null;
			}

			if (value != null) {
				System.err.println(fields[i] + " = " + value);
			} else {
				System.err.println(fields[i]);
			}
		}
	}

	/**
	 * Prints the modifier words without a newline, so the class name printed next follows them on
	 * the same line.
	 */
	private static void printModifiers(final int mod) {
		if (Modifier.isAbstract(mod)) {
			System.err.print("abstract ");
		}
		if (Modifier.isFinal(mod)) {
			System.err.print("final ");
		}
		if (Modifier.isInterface(mod)) {
			System.err.print("interface ");
		}
		if (Modifier.isNative(mod)) {
			System.err.print("native ");
		}
		if (Modifier.isPrivate(mod)) {
			System.err.print("private ");
		}
		if (Modifier.isProtected(mod)) {
			System.err.print("protected ");
		}
		if (Modifier.isPublic(mod)) {
			System.err.print("public ");
		}
		if (Modifier.isStatic(mod)) {
			System.err.print("static ");
		}
		if (Modifier.isStrict(mod)) {
			System.err.print("strict ");
		}
		if (Modifier.isSynchronized(mod)) {
			System.err.print("synchronized ");
		}
		if (Modifier.isTransient(mod)) {
			System.err.print("transient ");
		}
		if (Modifier.isVolatile(mod)) {
			System.err.print("volatile ");
		}
	}

}
