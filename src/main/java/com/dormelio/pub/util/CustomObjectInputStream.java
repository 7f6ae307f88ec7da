/*
 * Deserializes objects by looking each class up through a caller-supplied loader first, and falls
 * back to the default resolution when that loader cannot find the class.
 */
package com.dormelio.pub.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * 用指定的ClassLoader解析类的ObjectInputStream。
 */
public class CustomObjectInputStream extends ObjectInputStream {
	private final ClassLoader classLoader;

	public CustomObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		this.classLoader = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			// With initialize set to false, a class's static initializers do not run when it is
			// resolved; they run on first use instead.
			return Class.forName(desc.getName(), false, classLoader);
		} catch (ClassNotFoundException ex) {
			// primitive types and classes the given loader cannot see
			return super.resolveClass(desc);
		}
	}
}
