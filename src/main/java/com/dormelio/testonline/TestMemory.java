/*
 * Stresses memory by having 20 Runnables, handed to Wftool.invokeLater, share one counter and keep
 * appending its values to a StringBuffer and a ConcurrentHashMap until the counter reaches the
 * requested count. main takes that count from the first argument through Numtool.parseLong with a
 * fallback of 1000000, which is also used when no argument is given. testMemory then waits until
 * the count is reached and no worker is still running. Runtime info is logged at the start,
 * periodically during the run and at the end.
 */
package com.dormelio.testonline;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TestMemory {
	static final com.dormelio.tools.log.Log log = com.dormelio.tools.log.LogFactory
			.getLog();

	public static void main(String as[]) {

		SGlobal.parseConfigArgs(as);
		com.dormelio.tools.log.LogFactory.getLog("TestMemory", "testonline-log.properties");

		if (as.length == 0) {
			as = new String[1];
			as[0] = "1000000";
		}

		String s = as[0];
		if ("/?".equals(s)) {
			log.info("java com.dormelio.testonline.TestMemory [memAllocTimes]\n"
					+ "         e.g. java com.dormelio.testonline.TestMemory 10100000");
			Toolfunc.SystemDelayExit(5000, 0);
		}
		TestMemory t = new TestMemory();
		t.testMemory(Numtool.parseLong(as[0], 1000000));
		Toolfunc.SystemDelayExit(5000, 0);
	}

	final StringBuffer sbuf = new StringBuffer();//定义在这里，是因为后续的延时线程中会使用
	/**
	 * Shared by all workers alongside sbuf and cleared together with it.
	 */
	final Map<Long, String> mbuf = new ConcurrentHashMap<Long, String>();
	
	private void testMemory(final long allocTimes) {
		final AtomicLong serial = new AtomicLong(0);
		// Counts workers currently inside run, so the wait below does not end while one is still
		// mid-iteration.
		final AtomicInteger runningThreads = new AtomicInteger(0);
		log.info("\n\n------------------\ntestMemory start: i=%,d: %s\n---------------------", serial.get(), AbstractApp.getRuntimeInfo(","));
		
		for(int i = 0; i < 20; i++)
		Wftool.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				runningThreads.incrementAndGet();
				while (serial.get() < allocTimes) {
					long serial0 = serial.incrementAndGet();//注意这里运算会有误差
					// Logs on every 65,536th serial (low 16 bits zero), e.g. 65536 and 131072,
					// with runtime info and the current buffer contents.
					if ((serial0 & 0xffff) == 0)
						log.info("i=%,d: %s\n mbuf.size=%d, sbuf=%s\n", serial0,
								AbstractApp.getRuntimeInfo(","), mbuf.size(),
								sbuf.toString());

					final String s = "" + serial0 + ',';
					sbuf.append(s);
					mbuf.put(serial0, s);
					// Every 16th serial (e.g. 16, 32) empties both buffers, so their contents are
					// repeatedly discarded and rebuilt rather than growing without bound.
					if ((serial0 & 15) == 0) {
						sbuf.setLength(0);
						mbuf.clear();
					}
					
					try {
						// The 1 ms sleep on each iteration paces every worker.
						Thread.sleep(1);
					} catch (InterruptedException ex) {
					}
				}

				runningThreads.decrementAndGet();
			}
		});
		// Polls every 100 ms until the serial has reached allocTimes and every worker has
		// decremented runningThreads.
		while(serial.get() < allocTimes || runningThreads.get() > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		
		log.info("\n\n------------------\ntestMemory finished: i=%,d: %s\n---------------------", serial.get(), AbstractApp.getRuntimeInfo(","));
	}
}
