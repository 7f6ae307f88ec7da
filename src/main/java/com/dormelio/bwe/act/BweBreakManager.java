/*
 * Process-wide registry of breakable observers grouped by break identifier. Observers register
 * under their own identifier, and fireBreak calls breakProc on every observer under a given
 * identifier. The single instance is created lazily under a lock.
 */
package com.dormelio.bwe.act;

import com.dormelio.pub.pif.I_BcaBreakable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class	BweBreakManager
{
	private static BweBreakManager inst = null;
	public synchronized static BweBreakManager getInst()
	{
		if(inst==null){ inst = new BweBreakManager(); }
		return inst;
	}
	
	final Map<String, Set<I_BcaBreakable>> breakableMap = new ConcurrentHashMap<>();
	
	private BweBreakManager()
	{
	}
	
	public synchronized void regBreakObserver(I_BcaBreakable breakable)
	{
		Set<I_BcaBreakable> b = getBreakables(breakable.getMyBreakIdentifier());
		b.add(breakable);
	}
	
	public synchronized void unregBreakObserver(I_BcaBreakable breakable)
	{
		Set<I_BcaBreakable> b = breakableMap.get(breakable.getMyBreakIdentifier());
		if(b != null) {
			b.remove(breakable);
			// Empty sets are dropped, so the map only holds identifiers that have at least one
			// observer.
			if(b.isEmpty()) { breakableMap.remove(breakable.getMyBreakIdentifier()); }
		}
	}
	
	private synchronized Set<I_BcaBreakable> getBreakables(String myBreakIdentifier)
	{
		Set<I_BcaBreakable> b = breakableMap.get(myBreakIdentifier);
		if(b==null) {
			// ConcurrentSkipListSet uses natural ordering, so observers must be Comparable and
			// equal ones are stored once; its iterator tolerates changes made during fireBreak.
			b = new ConcurrentSkipListSet<>();
			breakableMap.put(myBreakIdentifier, b);
		}
		
		return b;
	}
	
	/**
	 * Not synchronized; returns one identifier per notified observer, so an unknown identifier
	 * gives an empty list.
	 */
	public List<String> fireBreak(String breakIdentifier, String argText)
	{
		List<String> list = new ArrayList<String>();
		Set<I_BcaBreakable> set = breakableMap.get(breakIdentifier);
		if(set != null) {
			for(I_BcaBreakable b : set) {
				b.breakProc(argText);
				list.add(b.getMyBreakIdentifier());
			}
		}
		
		return list;
	}
}
