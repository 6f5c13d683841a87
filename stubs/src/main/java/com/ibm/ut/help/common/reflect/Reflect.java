/*
 * Stand-in for the help server's reflection helper: calls a class's public static method by name,
 * the first with as many parameters as arguments given.
 */
package com.ibm.ut.help.common.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflect {

	public static Object staticCall(Class<?> type, String name, Object[] args) throws Exception {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length
					&& Modifier.isStatic(method.getModifiers())) {
				try {
					return method.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}
}
