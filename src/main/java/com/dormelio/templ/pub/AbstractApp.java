/*
 * Common base for every application. The constructor stores the single instance in a static field,
 * loads runtime properties from a per-class file under the start directory's cache folder, reads
 * the configuration and starts the time engine. Subclasses call sinit() to log the version and
 * check classpath resources, then run mainRunningLoop(), which every five minutes logs memory and
 * thread state, calls mainLoopProc() and saves pointers. shutdownApp() sets shutdownFlag and
 * interrupts the constructing thread; the loop then interrupts registered worker threads, waits up
 * to five seconds for them to deregister, and calls prepareShutdown().
 */
package com.dormelio.templ.pub;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.AppVersion;
import com.dormelio.pub.BcaConst;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.BcaPointers;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.db.C3p0_onBca;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.ThreadBean;
import com.dormelio.pub.util.WfNativeInfo;
import com.dormelio.pub.wfconst.BcaVersionInfo;
import com.dormelio.tools.log.Log;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.Charset;
import java.rmi.RMISecurityManager;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;

/**
 * 
 * 系统基础类。
 */
public abstract class AbstractApp
{
	/**
	 * The one running instance; set by the constructor and read by the static helpers, which fall
	 * back to defaults while it is null.
	 */
	protected static AbstractApp app = null;

	private final boolean isApplet; // 是否是applet形式的运行方式

	private final Thread mainThread; // 主线程

	public WfNativeInfo localInfo;

	/**
	 * Lock-free concurrent queue, so notification messages can be added and taken from different
	 * threads.
	 */
	public final Queue<NInfo> notifyMsgPool = new ConcurrentLinkedQueue<NInfo>();

	/**
	 * Fixed when the class is initialized, so getRunLen counts from the first use of AbstractApp
	 * rather than from the end of construction.
	 */
	public static final Timestamp startTime = new Timestamp(System.currentTimeMillis());

	/**
	 * Set by shutdownApp; mainRunningLoop polls it once per cycle, and isRunning and
	 * isShutdownFlag report it.
	 */
	public final AtomicBoolean shutdownFlag = new AtomicBoolean(false);

	public static AppVersion ver; // 版本信息

	public static int runningTipsMask = 0x3F; //运行状态提示控制(运行状态显示掩码)

	/**
	 * Static, so one registry serves the whole JVM; entries are keyed by a caller-chosen name, and
	 * a duplicate key replaces the earlier thread.
	 */
	protected static final Map<String, Thread> workThreads = new ConcurrentHashMap<String, Thread>(); // 工作线程注册表

	public PubConfig pubcfg;

	public final AppRuntimePropPool runtimePropPool;

	final AppHealthyBean appHealthyBean;

	public AbstractApp()
	{
		this(false);
	}

	public AbstractApp(boolean isApplet)
	{

		this.isApplet = isApplet;
		// One instance per JVM is expected: with assertions enabled a second construction fails,
		// otherwise the newer instance replaces the static reference.
		assert app == null;
		app = this;
		runtimePropPool = AppRuntimePropPool.getInst();

		// These overridable hooks run inside the constructor, before subclass field initializers,
		// so overrides must not rely on subclass state.
		this.initAppRuntimeProperties();
		this.setAdditionalClassPaths();

		localInfo = WfNativeInfo.getInstance();

		// Must come before the load below, which builds its path from getStartDir().
		Systool.initStartDir(this.isApplet); // 获取并保存程序起始目录或根目录

		// Keyed by the concrete class: a subclass named FooAgent reads
		// <startDir>/cache/FooAgent.rtprop.
		runtimePropPool.loadFromFile(Systool.getStartDir() + File.separator + "cache" + File.separator + this.getClass().getSimpleName()
				+ ".rtprop");// 载入运行属性
		appHealthyBean = new AppHealthyBean();

		pubcfg = PubConfig.getConfig();

		Wftool.checkNecessaryDirs(); // 检查bca运行所需的目录是否已经创建好

		// bcaPointers is declared below, but field initializers run before this constructor body,
		// so it is already set; getAppName is a subclass method called before subclass fields are
		// initialized.
		bcaPointers.setAppName(this.getAppName());
		Timetool.startNowTimeEngine();
		// Records the constructing thread; shutdownApp later interrupts this thread.
		mainThread = Thread.currentThread();

	}

	private final BcaPointers bcaPointers = BcaPointers.getInst();

	/** 此函数为通用初始化函数，各子系统在自己的启动部分调用，设置版本信息并检查资源文件
	 */
	protected void sinit()
	{
		// Version numbers come from the BcaVersionInfo constants, and debugFlag is always passed
		// as true.
		this.setVersion(BcaVersionInfo.mainVer, BcaVersionInfo.subVer, BcaVersionInfo.gsonVer, BcaVersionInfo.modiSerial, true, BcaVersionInfo.releaseTime, BcaVersionInfo.releaseNote);

		// A failure only logs a warning listing the missing resources; start-up continues.
		Ret r = Filetool.checkCpFiles(); // jar中的所有资源文件是否都存在
		if (r.isRetSuccess())
			this.getLog().info("checkCpFiles ok.");
		else
			this.getLog().warn("\n\ncheckCpFiles warning: 缺少资源文件: " + r.getInfoString() + "\n\n");
	}

	public abstract Log getLog();

	/**
	 * @functionDesc 初始化RuntimeProperties，可以覆盖此方法初始化程序的各种RuntimeProperties
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */
	protected void initAppRuntimeProperties()
	{
	}

	/**
	 * @functionDesc 获取程序名称，程序名称仅用来表示程序的作用，而不用来作为唯一标识，因此名称可以重复。名称主要用于在日志和错误信息中输出。名称要求是系统中的常量
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return String
	 */
	public abstract String getAppName();

	/**
	 * @functionDesc 获取RMI名称，各程序的RMI名称是系统的常量，要求互不重复，可以是程序名称，也可以是无规则的字符串，只要不重复就行
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return String
	 */
	public abstract String getRmiName();

	/**@functionDesc 消息通知rmi端名称
	 */
	public String getNotifyRmiName()
	{
		return this.getRmiName() + "_notify";
	}

	/**
	 * @functionDesc 获取当前运行的主窗口，GUI应用返回主窗口引用，后台应用返回null
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return JFrame
	 */
	public abstract JFrame getMainFrame();

	public abstract ClassPool getClassPool();

	/**
	 * @functionDesc 设置额外的classpath，在bca默认的加载基础上，增加或覆盖classpath设置，默认无处理
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */

	public void setAdditionalClassPaths()
	{
	}

	/**
	 * @functionDesc 设置版本号
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */
	private void setVersion(int mainVer, int subVer, int gsonVer, int modiSerial, boolean debugFlag, String releaseTime, String releaseNote)
	{
		// ver is set even when getLog returns null; only the logging block below is skipped.
		ver = new AppVersion(getAppName(), mainVer, subVer, gsonVer, modiSerial, this.getClass().getName(), debugFlag, releaseTime, releaseNote);
		Log log = getLog();
		if (log != null)
		{
			log.info("BCA programe <%s>, location:<%s>", this.getClass().getName(), Toolfunc.locateClassFile(this.getClass().getName()));
			log.info("BCA env: configDir=<%s>,configEncoding=<%s>", SGlobal.configDir, SGlobal.fileEncoding);

			log.info(ver.getWholeVerString());
			log.info(ver.getAppName() + " start time:" + Timetool.getSysTimestamp());
			log.info(getRuntimeEnvInfo());
			log.info("Default Charset is : <%s>", Charset.defaultCharset());
		}
	}

	/**@functionDesc 获取运行环境信息
	 */
	public static String getRuntimeEnvInfo()
	{
		StringBuffer props = new StringBuffer();
		props.append("\nRuntime environment:\n");

		props.append(getSysPropString("java.version")); // Java Runtime Environment版本 
		props.append(getSysPropString("java.home")); // Java安装目录 
		props.append(getSysPropString("java.vm.name")); // Java虚拟机实现名称 
		props.append(getSysPropString("os.name")); // 操作系统的名称 
		props.append(getSysPropString("user.name")); // 用户的账户名称 
		props.append(getSysPropString("user.home")); // 用户的主目录 
		props.append(getSysPropString("user.dir")); // 用户的当前工作目录 
		props.append(getSysPropString("java.vendor")); // Java Runtime Environment 供应商 
		props.append(getSysPropString("java.vendor.url")); // Java供应商的URL 
		props.append(getSysPropString("java.vm.specification.version")); // Java虚拟机版本号 
		props.append(getSysPropString("java.vm.specification.vendor")); // Java虚拟机供应商 
		props.append(getSysPropString("java.vm.specification.name")); // Java虚拟机规范名称 
		props.append(getSysPropString("java.vm.version")); // Java虚拟机实现版本 
		props.append(getSysPropString("java.vm.vendor")); // Java虚拟机供应商 
		props.append(getSysPropString("java.specification.version")); // Java运行时环境规范版本 
		props.append(getSysPropString("java.specification.vendor")); // Java运行时环境规范供应商 
		props.append(getSysPropString("java.specification.name")); // Java运行时环境规范名称 
		props.append(getSysPropString("java.class.version")); // Java Runtime Environment类格式版本号 
		props.append(getSysPropString("java.class.path")); // Java的类路径 
		props.append(getSysPropString("java.library.path")); // 加载库时搜索的路径列表 
		props.append(getSysPropString("java.io.tmpdir")); // 默认的临时文件路径 
		props.append(getSysPropString("java.compiler")); // 要使用的JIT编译器的名称 
		props.append(getSysPropString("java.ext.dirs")); // 一个或多个扩展目录的路径 
		props.append(getSysPropString("os.arch")); // 操作系统的架构 
		props.append(getSysPropString("os.version")); // 操作系统的版本 
		props.append(getSysPropString("file.separator")); // 文件分隔符（在 UNIX 系统中是“/”） 
		props.append(getSysPropString("path.separator")); // 路径分隔符（在 UNIX 系统中是“:”） 
		props.append(getSysPropString("line.separator")); // 行分隔符（在 UNIX 系统中是“\n”） 

		Runtime runtime = Runtime.getRuntime();
		// Requests a collection before the memory figures are read so they reflect live data more
		// closely; the JVM may ignore the request.
		runtime.gc();

		props.append(getRuntimeInfo("\n"));
		props.append(String.format("\navailableProcessors: %d\n", runtime.availableProcessors()));
		props.append(String.format("\nDefault TimeZone: %s\n", TimeZone.getDefault()));
		props.append("\n");

		return props.toString();
	}

	private static String getSysPropString(String prop)
	{
		// A property that is not set prints as "null", because String.format renders a null
		// argument that way.
		return String.format("%s = %s\r\n", prop, System.getProperty(prop));
	}

	/**
	 * @functionDesc 获取运行时长（秒）
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return long
	 */
	public static synchronized long getRunLen()
	{
		return Timetool.getDiffSeconds(startTime);
	}

	/**
	 * Results cached by the last getRuntimeInfo call; getMemConsumeRate and isMemWarning read
	 * them, so both see 0 until getRuntimeInfo has run once.
	 */
	protected static long maxMemory = 0;

	protected static long totalMemory = 0;

	protected static long freeMemory = 0;

	protected static int memConsumeRate = 0;

	/**
	 * @functionDesc 取得可用百分比内存相关信息文字串
	 **/
	public static String getRuntimeInfo(String separator)
	{
		Runtime runtime = Runtime.getRuntime();

		maxMemory = runtime.maxMemory();
		totalMemory = runtime.totalMemory();
		freeMemory = runtime.freeMemory();
		// Committed heap over maximum heap, truncated to an int: total 512 MB of max 1024 MB gives
		// 50, even if most of that heap is free.
		memConsumeRate = (int) (((float) totalMemory / maxMemory) * 100);

		BcaConst.MemUseLevel level;
		// Bands: below 40 Idle, 40 to 64 Normal, 65 to 79 Warning, 80 to 94 Dangerous, 95 and up
		// Fatal; 50 therefore maps to Normal.
		if (memConsumeRate < 40)
		{
			level = BcaConst.MemUseLevel.Idle;
		}
		else if (memConsumeRate < 65)
		{
			level = BcaConst.MemUseLevel.Normal;
		}
		else if (memConsumeRate < 80)
		{
			level = BcaConst.MemUseLevel.Warning;
		}
		else if (memConsumeRate < 95)
		{
			level = BcaConst.MemUseLevel.Dangerous;
		}
		else
		{
			level = BcaConst.MemUseLevel.Fatal;
		}
		// The last figure is total minus free, the heap actually occupied; %,d adds digit
		// grouping.
		String memstr = String.format(
				"time:%s%smemUseRate:%d%%(%s)%smaxMemory: %,d (bytes)%stotalMemory: %,d (bytes)%sfreeMemory: %,d (bytes)%srealUsedMemory: %,d (bytes)", Timetool.getSysTimestamp(),
				separator, memConsumeRate, level, separator, maxMemory, separator, totalMemory, separator, freeMemory, separator, totalMemory - freeMemory);
		return memstr;
	}

	public static final int MEM_USE_WARNING_GATE = 80;

	public static int getMemConsumeRate()
	{
		return memConsumeRate;
	}

	public static boolean isMemWarning()
	{
		// Strictly greater than: a rate of exactly 80, already Dangerous in getRuntimeInfo, is not
		// a warning here, but 81 is.
		return memConsumeRate > MEM_USE_WARNING_GATE;
	}

	/**
	 * @functionDesc 主程序的运行循环，默认5分钟输出一次“仍在运行”的提示和运行时长信息，在调用shutdownApp()后退出循环
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */
	static final int TIP_LEN_SECONDS = 5 * 60;

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	static final int MAIN_SLEEP_LEN = TIP_LEN_SECONDS * 1000; //5分钟

	public void mainRunningLoop()
	{
		Log log = getLog();
		assert log != null;
		long startTime_loop = System.currentTimeMillis();
		// The flag is checked only at the top of each cycle, so after shutdownApp the current
		// sleep, mainLoopProc and savePointers still run unless the sleep ends early.
		while (!shutdownFlag.get())
		{
			System.gc(); // 请求内存回收

			log.info("<%s> is running: <%s>. Runtime info: %s ", getAppName(), Timetool.getPassedTimeLen(startTime_loop).getSimplifiedTimeLenString(), getRuntimeInfo(": "));
			if (SGlobal.threadInfoLogEnable)
			{
				ThreadBean[] tt = Toolfunc.getAllThreadDesc();
				if (tt != null)
				{

					// TreeMap sorts threads by name so the dump has a stable order; threads
					// sharing a name keep only the last one listed, while the count uses the full
					// array.
					Map<String, ThreadBean> ttmap = new TreeMap<String, ThreadBean>();
					for (ThreadBean t : tt)
					{
						ttmap.put(t.getName(), t);
					}

					StringBuilder sb = new StringBuilder();
					sb.append(String.format("总线程数:%d\n", tt.length));
					for (ThreadBean t : ttmap.values())
					{
						sb.append(String.format("t:%s: state=%s stack=\n%s", t.getName(), t.getState(), t.getStack()));
					}
					log.debug("<%s>thread:<%s>", getAppName(), sb.toString());
				}
			}
			if (SGlobal.daemonEnable)
			{
				log.info("app<%s> C3p0_onBca runtime info:\n%s", this.getAppName(), C3p0_onBca.getPoolsInfoDesc());
			}
			// The sleep comes before mainLoopProc, so the status line logs at once but the first
			// mainLoopProc runs about five minutes after the loop starts.
			Toolfunc.sleep(MAIN_SLEEP_LEN); // 每休息5分钟进入循环
			this.mainLoopProc();
			bcaPointers.savePointers();
		}

		// 中断并等待工作线程结束
		this.interruptAllWorkingThreads();
		// Waits up to 5000 ms in 100 ms steps; the buffer only collects the names of threads still
		// registered for the warning log.
		this.waitAllWorkingThreadsEnd(5000, new StringBuffer());

		bcaPointers.savePointers();
		log.info("app %s mainRunningLoop ended.", getAppName());

		this.getLog().info("App <%s> prepare prepareShutdown: %s", ver.getAppName(), Timetool.getSysTimestamp().toString());

		// Runs only after worker threads have been interrupted and waited for, so subclass cleanup
		// sees them stopped or timed out.
		this.prepareShutdown();

		this.getLog().info("\n\nApp <%s> shutdowned: %s", ver.getAppName(), Timetool.getSysTimestamp().toString());
		bcaPointers.savePointers();

	}

	public Thread getMainThread()
	{
		return mainThread;
	}

	/**
	 * @functionDesc 主程序的其它处理，在每次休息后进入循环，用于一些主程序的特殊检查或处理
	 * @parentMethods mainRunningLoop
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */
	protected abstract void mainLoopProc();

	/**
	 * Workers must be removed with removeWorkingThreadReg when they end; waitAllWorkingThreadsEnd
	 * counts registry entries, not live threads.
	 */
	public void regWorkingThread(String key, Thread workThread)
	{
		// Locking the map, rather than relying on the concurrent map alone, makes the contains
		// check, the log line and the put one atomic step.
		synchronized (workThreads)
		{
			if (workThreads.containsKey(key))
			{
				this.getLog().warn("regWorkingThread warning: key %s is already in the workThreads register table, replaced.", key);
			}
			else
			{
				this.getLog().info("regWorkingThread:%s,%s", key, workThread);
			}
			workThreads.put(key, workThread);
		}
	}

	public void removeWorkingThreadReg(String key)
	{
		synchronized (workThreads)
		{
			Thread t = workThreads.remove(key);
			if (t == null)
			{
				this.getLog().warn("removeWorkingThreadReg warning: key %s not found in the workThreads register table, removing ignored.", key);

			}
			else
			{
				this.getLog().info("removeWorkingThreadReg:%s", key);
			}
		}
	}

	public int getWorkingThreads()
	{
		synchronized (workThreads)
		{
			return workThreads.size();
		}
	}

	public void notifyAllThreads()
	{
		synchronized (workThreads)
		{
			for (Thread t : workThreads.values())
			{
				// notify需要持有线程对象的监视器
				synchronized (t)
				{
					t.notify();
				}
			}
		}
	}

	public void interruptAllWorkingThreads()
	{
		synchronized (workThreads)
		{
			for (Thread t : workThreads.values())
			{
				// An interrupt only sets the flag or wakes blocking calls; the entry stays until
				// removeWorkingThreadReg is called for its key.
				t.interrupt();
			}
		}
	}

	// 本方法有等待,最大等待时长为waitLen毫秒 
	public int waitAllWorkingThreadsEnd(int waitLen, StringBuffer info)
	{
		Timetool.logSysTimeFmt("%s waitAllWorkingThreadsEnd, threadSize:%d", this.getClass().getName(), workThreads.size());
		// Polls every 100 ms, so waitLen 5000 gives up to 50 checks and returns 0 as soon as the
		// registry empties; a waitLen of 0 or less skips polling.
		for (int i = 0; i < waitLen; i += 100)
		{
			Toolfunc.sleep(100);
			if (this.getWorkingThreads() == 0)
			{
				return 0;
			}
		}
		synchronized (workThreads)
		{
			info.append("unstopped threads:\n");
			for (Thread t : workThreads.values())
			{
				info.append(t.getName()).append('\n');
			}
			// The registry can empty between the last poll and this check, which gives the info
			// log and a 0 return.
			if (workThreads.size() != 0)
			{
				this.getLog().warn(info.toString());
			}
			else
			{
				this.getLog().info("All Working Threads Ended.");
			}
		}
		// The number of threads still registered; nonzero means the wait timed out.
		return this.getWorkingThreads();
	}

	/**
	 * @functionDesc 在闭出程序之前须调用此方法，相当于清理现场的作用，闭出程序时，
	 *               不可直接调用System.exit(0)要防止有未关闭的资源，调用此方法可作清理工作。
	 * @parentMethods 无
	 * @childMethods 无
	 * @accessTables 无
	 * @return void
	 */
	protected abstract void prepareShutdown();

	/**
	 * @functionDesc 关闭程序
	 * @parentMethods 无
	 * @childMethods 设置关闭标志，使mainRunningLoop()停止循环
	 * @accessTables 无
	 * @return void
	 */
	public void shutdownApp()
	{
		// Set before the interrupt so the woken main loop sees the flag on its next check.
		shutdownFlag.set(true); // 服务线程结束

		try
		{
			mainThread.interrupt();
		}
		catch (Exception ex)
		{ // 中断并结束此线程
		}

		getLog().shutdownLog(); // 关闭log
	}

	public abstract boolean isGuiEnabled();

	public Rectangle getCenterBounds(int width, int height)
	{
		return Layouttool.getCenterBounds(this.getMainFrame(), width, height);
	}

	public Rectangle getCenterBounds(Dimension dim)
	{
		return Layouttool.getCenterBounds(this.getMainFrame(), dim.width, dim.height);
	}

	public static AbstractApp getApp()
	{

		return app;
	}

	public static boolean isGuiEnabledS()
	{
		// Static form for code without an instance; false before any app exists.
		if (app != null)
			return app.isGuiEnabled();
		else
			return false;
	}

	public static boolean loadSecurityManager()
	{
		// Replaces the JVM-wide security manager; setSecurityManager throws SecurityException if
		// the current manager forbids the change.
		System.setSecurityManager(new RMISecurityManager());

		return true;
	}

	public static JFrame getMainFrameOnPossible()
	{
		return (app == null) ? null : app.getMainFrame();
	}

	public boolean isIsApplet()
	{
		return isApplet;
	}

	public BcaPointers getBcaPointers()
	{
		return bcaPointers;
	}

	public boolean isRunning()
	{
		return !shutdownFlag.get();
	}

	public static ClassPool getClassPool_s()
	{
		// Falls back to the global ClassPool before an app has been constructed.
		return (app == null) ? ClassPool.getClassPool() : app.getClassPool();
	}

	/**@functionDesc  重新加载配置文件设置
	 */
	public abstract boolean reloadConfig();

	public AppHealthyBean getAppHealthyBean()
	{
		return appHealthyBean;
	}

	public static boolean isShutdownFlag()
	{
		// False before construction, so callers treat a missing app as not shutting down.
		return (app == null) ? false : app.shutdownFlag.get();
	}
}
