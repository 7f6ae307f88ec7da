/*
 * Test resource creator that answers a name built from its first two arguments and a running
 * counter, e.g. order:seq-1.
 */
package com.dormelio.service.meta;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.dormelio.pub.pif.I_MisResourceCreator;

/**
 * Test input for MetaServiceTest: the resource creator a data connection names in
 * resourceCreatorClass. Each call gives the resource name with the next number of this JVM.
 */
public class SuffixResourceCreator implements I_MisResourceCreator {
	/**
	 * Static, so numbers stay unique across instances within one JVM; incrementAndGet starts the
	 * count at 1.
	 */
	static final AtomicInteger next = new AtomicInteger();

	@Override
	public Serializable getUniqueResource(String aliasKey, String className, Map originParamsOrNull, String destKey,
			StringBuffer el) {
		return aliasKey + ":" + className + "-" + next.incrementAndGet();
	}
}
