/*
 * Maps symbol strings to the I_BcaPassCoder instances available to the program. The map is static
 * and filled once, when the class loads. Each key is produced by GeorgeUtil2.decrypt, so the
 * symbols exist only as results at run time. If two of these calls returned the same string, the
 * later entry would replace the earlier one.
 */
package com.dormelio.kernel.util;

import com.dormelio.base.BcaPinRecognizer;
import com.dormelio.base.CmallRecognizer1;
import com.dormelio.base.CmallRecognizer2;
import com.dormelio.pub.pif.I_BcaPassCoder;
import com.dormelio.pub.tools.GeorgeUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 加密方案注册表。
 *
 */
public class GeorageRegister {
	
	static final Map<String,I_BcaPassCoder> m = new HashMap<String,I_BcaPassCoder>();
	
	static {
		m.put( GeorgeUtil2.decrypt("MUQxRkNFQjZCMTg2NzExRTA3MzU2RTY3OTc4QzlBNTA=", "DECRYPT_KEY_PLACEHOLDER"), new BcaPinRecognizer());
		m.put( GeorgeUtil2.decrypt("MzA2OTA4RTMyNzg5OUI0Q0YyNDBDOTg2NkU2MDUyQzU=", "DECRYPT_KEY_PLACEHOLDER"), new CmallRecognizer1());
		m.put( GeorgeUtil2.decrypt("ODVEQzlDMDQ1RUExNUY5RDcxQTgzMjgyRkIzNzE1Qjc=", "DECRYPT_KEY_PLACEHOLDER"), new CmallRecognizer2());
	}
	
	//==============================================================================
	// public methods
	
	public static I_BcaPassCoder getPassCoder(final String symbol) {
		// Returns null for an unknown or null symbol, because HashMap.get does so.
		return	m.get(symbol);
	}
	
	/**
	 * 可用的加密方案。
	 */
	public static Set<String> getKnownSymbols() {
		// This is a live view of the registry's key set, not a copy; removing a symbol from it
		// also removes that coder from the map.
		return m.keySet(); 
	}
}
