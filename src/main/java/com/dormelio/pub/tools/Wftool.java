/*
 * Static helper class for a workflow runtime. It maps run-result strings to continue or stop
 * codes, converts text into typed values, and schedules work in three ways: at a given time, in
 * per-name queues, or on a shared cached thread pool. It also shows and logs messages, compiles
 * generated Java source, loads icons, images and cursors, and builds JSON strings for work orders
 * and work items. Timed tasks sit in delayRunMap and are polled by one background thread; when due
 * they are handed to myThreadPool, which queued tasks also use. The embedded persistence objects
 * are created lazily: the workspace and persistImpl come first, then persistApi connects to
 * persistImpl in loopback. Every message helper ends in messageDialog(title, type, msg), which
 * logs first and then decides whether a dialog can be shown.
 */
package com.dormelio.pub.tools;

import com.dormelio.agent.magent.mitem.MOrderTrail;
import com.dormelio.agent.magent.org.AuthedOrgData;
import com.dormelio.agent.magent.org.AuthedPositionData;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.agent.magent.po.WfmWorkItem;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.WfSubjectUniqueId;
import com.dormelio.kernel.po.WfNode;
import com.dormelio.pub.BcaConst;
import com.dormelio.pub.ComSettingBean;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.ExampleFileFilter;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.RunnableByQueue;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfNativeInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.I_PersistService_Impl;
import com.dormelio.service.ps.PersistWorkSpace_embeded;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sun.tools.javac.Main;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 工作流相关的操作程序集。
 */
public class Wftool {
	
	/**
	 * Shared logger for every static method here; many calls pass a format string followed by its
	 * arguments.
	 */
	static Log log = LogFactory.getLog();
	
	/** 默认字体，用于各个图形相关的对象的统一设定。 */
	public static final Font  defFont =	new Font("宋体", 0, 12);
	
	/** 提供持久化数据的工作区实例对象。框架系统通常只创建此一个实例。*/
	private static PersistWorkSpace_embeded persistWorkSpace;
	/**
	 * Set only inside getPersistWorkSpace, when the workspace is first created;
	 * getEmbededPersistClientApi connects the client to it. If its constructor throws
	 * RemoteException, this field stays null.
	 */
	private static I_PersistService_Impl persistImpl;
	/** 提供持久化数据的客户端接口对象。框架系统通常只创建此一个实例。*/
	private static PersistClientApi persistApi;
	
	/**
	 * 根据当前节点的runRet获取活动的结束类型，以决定是否继续在流程中执行后续活动。
	 * @param runRet I_BcaRunnable实例的运行结果
	 * @return 1:继续执行流程 -1:不再继续执行流程 0:未知的运行结果
	 */
	public static int getEndCodeType_by_runRet(String runRet) {
		// Looks the string up in endCodeByRunRet; any string not registered gives 0. For example,
		// "timeout" gives -1, "success" gives 1 and "pending" gives 0. Keys are case-sensitive, so
		// "Success" also gives 0.
		Integer c = endCodeByRunRet.get(runRet);
		return (c == null ? 0 : c);
	}
	/** 记录从runRetString到执行状态码整数的对应关系 */
	public static final Map<String, Integer>endCodeByRunRet = new HashMap<String, Integer>();
	static {
		// 下列执行返回值说明流程可以继续执行后续活动。
		endCodeByRunRet.put("", 1);
		// Like the empty string above, each of these results lets the flow go on to the next
		// activity (code 1).
		endCodeByRunRet.put("success", 1);
		endCodeByRunRet.put("successWithWarn", 1);
		endCodeByRunRet.put("ResultEmpty", 1);
		// 下列执行返回值说明不应该再继续执行剩余的节点。
		endCodeByRunRet.put("canceled", -1);
		// Each of these results stops the flow (code -1).
		endCodeByRunRet.put("failure", -1);
		endCodeByRunRet.put("timeout", -1);
	}
	
	/**
	 * 根据对象的指定属性，生成格式化输出用的格式串及取值串，并输出到日志。
	 * @param o 参照的对象。
	 * @param propNames 属性名列表。
	 */
	public static void printPropertyFormat(Object o, String[] propNames){
		// Builds two parallel buffers, one entry per resolvable property. For an int id and a
		// String name, the first becomes "%d|%s|" and the second "obj.getId(), obj.getName(), ".
		// The trims below remove 1 and 2 characters, which match the trailing "|" and ", ". Each
		// buffer is then logged so the pair can be pasted into a format call.
		StringBuffer sb_symbol = new StringBuffer();
		StringBuffer sb_get = new StringBuffer();
		for(String pname : propNames){
			try {
				// getPropertyDescriptor gives null for an unknown name, so that name is skipped.
				// Any exception is swallowed and that property is left out.
				PropertyDescriptor type = PropertyUtils.getPropertyDescriptor(o, pname);
				if( type != null ){
					// Chooses "%d" when Numtool classes the property's simple type name as
					// numeric, and "%s" for every other type.
					String symbol = Numtool.isVarNumberType(type.getPropertyType().getSimpleName()) ? "%d|" : "%s|";
					sb_symbol.append(symbol);
					sb_get.append("obj.").append(type.getReadMethod().getName()).append("(), ");
				}
			} catch(Exception ex) {
			}
		}
		Stringtool.reduceLength(sb_symbol, 1);
		Stringtool.reduceLength(sb_get, 2);
		log.info("sb_symbol:<%s>", sb_symbol);
		log.info("sb_get:<%s>", sb_get);
	}
	
	/**
	 * 根据执行结果显示成功或失败的消息框。
	 * @param ret 执行结果。
	 * @param title 标题。
	 * @param successInfo 成功时显示的前缀信息。
	 * @param failureInfo 失败时显示的前缀信息。
	 */
	public static void messageRet(Ret ret, String title, String successInfo, String failureInfo){
		// On success, the result's info is appended only when it is non-empty, after a colon if a
		// prefix exists. For example, successInfo "Saved" with info "3 rows" shows "Saved:3 rows".
		// With an empty successInfo it shows just "3 rows".
		if( ret.isRetSuccess() ){
			if( ret.getInfo().length() > 0 ){
				if( !Stringtool.isStringEmpty(successInfo) ) successInfo += ":";
				successInfo += ret.getInfoString();
			}
			messageDialog(true, successInfo);
		} else {
			// On failure, the info string is always appended, so the box shows "prefix:reason", or
			// only the reason when the prefix is empty.
			if( !Stringtool.isStringEmpty(failureInfo) ) failureInfo += ":";
			messageDialog(false, failureInfo + ret.getInfoString());
		}
	}
	
	/**
	 * 将文本按指定的类型转换成对应的值。不认识的类型直接返回原文本。
	 * @param text 原始文本。
	 * @param origType 目标类型。
	 * @return 转换后的值。
	 */
	public static Object getValByType(String text, Class origType){
		// A null type or String returns the text unchanged. Each numeric or boolean branch passes
		// Numtool a fallback of zero or false, so ("12", int.class) gives 12 and ("abc",
		// int.class) gives 0. Primitive and boxed types are treated alike.
		if( origType == null || origType.equals(String.class) ) return text;
		if( origType.equals(Integer.class) || origType.equals(int.class) )
			return Numtool.parseInt(text, 0);
		if( origType.equals(Long.class) || origType.equals(long.class) )
			return Numtool.parseLong(text, 0L);
		if( origType.equals(Float.class) || origType.equals(float.class) )
			return Numtool.parseFloat(text, 0.0F);
		if( origType.equals(Boolean.class) || origType.equals(boolean.class) )
			return Numtool.parseBoolean(text, false);
		if( origType.equals(Short.class) || origType.equals(short.class) )
			return Numtool.parseShort(text, (short)0);
		if( origType.equals(Double.class) || origType.equals(double.class) )
			return Numtool.parseDouble(text, 0.0);
		// Enum.valueOf needs the exact constant name. On failure the error is logged and the
		// original String is returned, so the caller may get a String where it expected an enum
		// constant.
		if( origType.isEnum() ){
			try {
				return Enum.valueOf(origType, text);
			} catch(Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
				return text;
			}
		}
		return text;
	}
	
	/**
	 * 将文本按参照对象的类型转换成对应的值。
	 * @param text 原始文本。
	 * @param origType 参照对象。
	 * @return 转换后的值。
	 */
	public static Object getValByType(String text, Object origType){
		// Dispatches on the runtime class of the sample value. For example, a sample Integer 5
		// leads to the Integer.class branch. A null or String sample returns the text unchanged.
		if( origType != null && !(origType instanceof String) )
			return getValByType(text, origType.getClass());
		return text;
	}
	
	
	/** 记录等待后续延迟执行的动作。TreeMap的key代表执行的时间。*/
	private static final TreeMap<Long, Runnable> delayRunMap = new TreeMap<>();
	/** 记录延迟执行动作线程是否已经启动过 */
	private static boolean delayRunMap_startFlag = false;
	/**
	 * 在指定的时刻到来后，在当前进程中用线程池执行指定的动作。
	 * 多次调用时，任务将被加入等待队列中，时间到来后按时间顺序执行。
	 * @param delayRun 将被延迟执行的操作对象
	 * @param timeToRun 执行的时刻（毫秒）
	 */
	public static void invokeLater(Runnable delayRun, long timeToRun) {
		// Each due time may hold only one task, so a taken slot is moved forward 1 ms until it is
		// free. For example, two tasks both due at 1000 are stored at 1000 and 1001 and run in the
		// order they were added.
		synchronized( delayRunMap ){
			// 首先找到一个在delayRunMap中未被占用的位置
			while( delayRunMap.containsKey(timeToRun) ){
				timeToRun++;
			}
			delayRunMap.put(timeToRun, delayRun);
		}
		if( !delayRunMap_startFlag ){
			// Polling thread: each round sleeps 1 ms, then, if tasks are waiting, dispatches up to
			// 100 due tasks in a burst without sleeping. It runs only while the application
			// reports that it is running.
			Thread t = new Thread(){
				Map.Entry<Long,Runnable>e = null;
				@Override
				public void run() {
					log.info("invokeLater for I_BcaRunnable is started:"+Timetool.getSysTimeString() );
					// Once the application stops running, the loop exits and tasks still in
					// delayRunMap are not dispatched.
					while( AbstractApp.getApp().isRunning() ){
						Toolfunc.sleep(1);
						if( delayRunMap.isEmpty() ){
							continue;
						}
						// 如果存在等待执行的任务
						for(int i=0; i<100; i++){
							// 连续检查，如果在某一次执行了任务，允许立刻进行下一次检查，而不用等待1ms。
							boolean b = checkFirstRunnable();
							// The burst ends as soon as the first entry is not yet due, so the
							// thread goes back to its 1 ms sleep.
							if( !b ) {
								break;
							}
						}
					}
					log.info("invokeLater for I_BcaRunnable is stopped:"+Timetool.getSysTimeString() );
				}
				/**
				 * 检查delayRunMap里的第一个任务是否应该执行。
				 * @return 如果执行了第一个任务，返回true。
				 */
				private boolean checkFirstRunnable(){
					// The earliest entry is read and removed under the map lock. Its runnable is
					// kept in the field e so it can be used after the lock is released.
					synchronized( delayRunMap ){
						e = delayRunMap.firstEntry();
						// Returns false both when the map is empty and when the earliest key is
						// still later than the current time.
						if( e == null || e.getKey() > System.currentTimeMillis() ) return false;
						// 该任务就要执行，将其移除。
						// 为避免死锁，先释放锁，然后再执行。
						delayRunMap.remove(e.getKey());
					}
					// The task runs on the shared cached pool, not on this polling thread, so a
					// slow task does not hold up later due tasks.
					Wftool.invokeLater(e.getValue());
					return true;
				}
			};
			t.start();
			delayRunMap_startFlag = true;
		}
	}

	/** 记录按队列执行的任务。 */
	private static final Map<String, Queue<RunnableByQueue>> runnableQueue = new ConcurrentHashMap<>();
	
	/**
	 * 以队列形式执行任务，即后发的任务，在先前任务执行完后才能执行。
	 * @param queueName 队列名称，相同名称的队列只存在一份。
	 * @param runnable 队列中要被执行的对象。
	 */
	public static synchronized void invokeLater_byQueue(String queueName, RunnableByQueue runnable) {
		// This method is static synchronized, so it holds the Wftool.class monitor. The drain task
		// takes the same monitor before it removes an empty queue. Because of this, an item can
		// never be added to a queue that is being dropped from the map.
		Queue<RunnableByQueue>q = runnableQueue.get(queueName);
		if( q == null ){
			// The drain task is submitted only here, when no queue exists for this name. It runs
			// the queued items one after another on a single pool thread, which keeps their
			// order, and removes the queue once it finds it empty.
			q = new ConcurrentLinkedQueue<>();
			// The queue is registered before the drain task is submitted, so later callers with
			// the same name find it and only enqueue.
			runnableQueue.put(queueName, q);
			// q在方法中被重新赋值，匿名类中须使用final的副本。
			final Queue<RunnableByQueue>queueCopy = q;
			// 启动一个线程，逐个执行队列中的待执行任务
			invokeLater(
				new Runnable(){
					// Drain loop: it takes items in FIFO order and runs each one on this single
					// pool thread. Items of one name therefore never overlap.
					@Override
					public void run() {
						while( true ){
							RunnableByQueue r = queueCopy.poll();
							// The first empty poll is rechecked while holding Wftool.class. If a
							// producer added an item in between, it is found here. If the queue is
							// still empty, it is removed, and the next call for this name creates
							// a new queue and a new drain task.
							if( r == null ){
								synchronized( Wftool.class ){
									r = queueCopy.poll();
									if( r == null ){
										runnableQueue.remove(queueName);
										return;
									}
								}
							}
							// Runs synchronously on the drain thread; the next item is taken only
							// after this call returns.
							r.runByQueue();
						}
					}
				}
			);
		}
		// This add is still inside the Wftool.class monitor. If the new drain task has already
		// polled an empty queue, its locked second poll waits until this add finishes, then finds
		// the item. For example, a first call for name "A" creates the queue, submits the drain
		// and adds its runnable while the drain waits.
		q.add(runnable);
	}
	
	/**
	 * Created on the first invokeLater(Runnable) call; getMyThreadPoolDesc returns "" until then.
	 */
	private static ThreadPoolExecutor myThreadPool = null;
	/**
	 * 使用线程池来执行待执行的操作。
	 * 线程池使用的是CachedThreadPool，只有忙不过来时才会创建新的线程进行处理。
	 * @param r 要执行的任务句柄
	 */
	public static synchronized void invokeLater(Runnable r) {
		// Lazy creation happens inside the static synchronized method, so only one pool is ever
		// built. A cached pool reuses idle threads and creates a new thread when none is free. A
		// rejected task is only logged and never runs.
		if( myThreadPool == null ){
			RejectedExecutionHandler h = new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					log.error("!!!rejectedExecution(线程池拒绝添加任务！): "+r);
				}
			};
			// newCachedThreadPool returns a ThreadPoolExecutor. The cast allows the rejection
			// handler to be set and the pool statistics to be read by getThreadPoolDesc.
			myThreadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
			myThreadPool.setRejectedExecutionHandler(h);
		}
		myThreadPool.execute(r);
	}
	
	/**
	 * 将操作放入AWT事件处理队列，在事件处理线程中执行。
	 * @param r
	 */
	public static void invokeLater_awtEventQueue(Runnable r) {
		// r runs later on the AWT event dispatch thread, which is where Swing components should be
		// updated. The caller does not wait for it.
		EventQueue.invokeLater(r);
	}

	/**
	 * 判断变量名是否是流程节点的基础配置变量。
	 * @param varName 将检查的变量名。
	 * @return 是流程节点配置变量则返回true；否则返回false。
	 */
	public static boolean isBaseNodeVar(String varName){
		return AbstractRuntimeFlow.isBaseNodeVar(varName);
	}
	
	/**
	 * 判断某个实例变量名是否是基础实例配置变量。
	 * @param varName 将检查的变量名。
	 * @return 是流程实例的基础配置变量则返回true；否则返回false。
	 */
	public static boolean isBaseSubjecteVar(String varName){
		return AbstractRuntimeFlow.isBaseSubjecteVar(varName);
	}
	
	/**
	 * 获取平台的缺省字体。
	 * @return 平台缺省字体。
	 */
	public static Font getDefaultFont(){
		return defFont;
	}
		
	/**
	 * 重定向IP地址。
	 * @param ip 当前的IP地址。
	 * @param argName 参数的名字。
	 * @return 重定向后的IP地址。
	 */
	public static String redirectIpAddr(String ip, String argName){
		return WfNativeInfo.redirectIpAddr(ip, argName);
	}

	/**
	 * 输出指定对象各个标为public参数名及其当前值。
	 * @param obj 指定需要输出的对象名。
	 * @param varRegular 检测域参数名称的正则表达式。仅当满足其规定的参数才参与输出。为“*”时表示所有变量都输出。
	 * @param leadingSpaces 每一行的前缀字符。如果不以"\n"结尾，就只在结果开头添加一次。
	 * @param sepaSymbol 域变量值之间使用的分隔字符。
	 * @param typeDisplay 是否要显示域的类型。
	 * @param errInfo 错误信息。
	 * @return 输出的结果串。
	 */
	public static String overviewObjectFields(Object obj, String varRegular, String leadingSpaces, String sepaSymbol, boolean typeDisplay, StringBuffer errInfo){
		// "*" skips the regex test entirely. Only public fields are read, including inherited and
		// static ones, and a field named "log" is always left out. A null obj returns null; if
		// errInfo was also null, the note is written to a local buffer the caller never sees.
		boolean alwaysMatchFlag = "*".equals(varRegular);
		StringBuffer sb = new StringBuffer();
		// A missing errInfo is replaced locally, so the appends below never hit null. Their text
		// is then discarded.
		if( errInfo == null ) errInfo = new StringBuffer();
		if( obj == null ){
			errInfo.append("Object not found is null when overviewObjectFields.");
			return null;
		}
		try {
			Field[]fields = obj.getClass().getFields();
			// If the prefix ends with "\n", it goes before every field. Otherwise it is written
			// once at the start and cleared. For example, "\n  " gives one indented line per
			// field, while "> " gives "> a = 1; b = x; ".
			if( !leadingSpaces.endsWith("\n") ){
				sb.append(leadingSpaces);
				leadingSpaces = "";
			}
			boolean name_match_flag;
			for(int i=0; i<fields.length; i++){
				// Fields are listed in the order Class.getFields returns them. Each entry keeps
				// its trailing separator, including the last one.
				Field fld = fields[i];
				// 如果该名字满足检测域的正则表达式
				name_match_flag = alwaysMatchFlag || Regxtool.matchRegularEx(fld.getName(), varRegular, true, false);
				// 如果满足变量名检测，且不是log域，则加入显示串
				if( name_match_flag && !"log".equals(fld.getName())){
					// Writes the entry as name, then "(type)" when typeDisplay is true, then " =
					// value" and the separator. String concatenation turns a null value into
					// "null".
					sb.append(leadingSpaces+fld.getName());
					if( typeDisplay ){
						sb.append("("+fld.getType()+")");
					}
					sb.append(" = "+fld.get(obj)+sepaSymbol);
				}
			}
		} catch (IllegalAccessException ex) {
			errInfo.append("IllegalAccessException:"+ex.toString());
		} catch (IllegalArgumentException ex) {
			errInfo.append("IllegalArgumentException:"+ex.toString());
		} catch (SecurityException ex) {
			errInfo.append("SecurityException:"+ex.toString());
		}
		return sb.toString();
	}
	/**
	 * 输出指定对象各个标为public参数名及其当前值，以；为分隔符，不显示属性类型，不输出错误。
	 * @param obj 指定需要输出的对象名。
	 * @return 输出的结果串。
	 */
	public static String overviewObjectFields(Object obj){
		// Uses every public field, no prefix, "; " as the separator and no type names. Errors are
		// dropped because errInfo is null.
		return overviewObjectFields(obj, "*", "", "; ", false, null);
	}

	/**
	 * 利用javac编译器在本地由java源代码编译成字节码。
	 * @param compileUsedLib 编译时需要引用的库。
	 * @param outDir 生成的文件存放的目录名。
	 * @param sourceFileName 指定要编译的源码文件。 
	 * @param retStatus 编译的执行代码存放数组缓存。
	 * @param info 记录了编译通过还是出错等信息。
	 * @return 如果编译成功，就返回true。其它情况返回false。
	 */
	public static boolean compileJavaSource(String compileUsedLib, String outDir, String sourceFileName, int[] retStatus, StringBuffer info) {
		// retStatus must have at least one slot; this is checked only when assertions are enabled.
		assert(retStatus.length > 0);
		// Builds the javac arguments: the class path, the output directory (-d) and a single
		// source file. The same arguments are joined into a "javac ..." line for the log.
		String[] args = new String[] { "-classpath", compileUsedLib, "-d", outDir, sourceFileName };
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(baos, true);
		String s = "javac ";
		for(int i=0; i<args.length; i++){
			s += args[i]+" ";
		}
		log.info(s + " ....................");
		// 编译代码，生成字节码（.class）。
		int status = Main.compile(args, out);
		out.flush();
		// Compiler output is appended to info whether or not the compile succeeds, so callers see
		// warnings too.
		info.append(baos.toString());
		String errInfo = null;
		// Only status 0 returns true. Other statuses are named as in the case comments, any
		// unknown status becomes "unknown N", and all of them lead to the error log and a false
		// result.
		switch( status ){
		case 0 : // EXIT_OK
			log.info("build "+sourceFileName+" ok." + baos.toString());
			return true;
		case 1 : // EXIT_ERROR
			errInfo ="EXIT_ERROR"; break;
		case 2 : // EXIT_CMDERR
			errInfo ="EXIT_CMDERR"; break;
		case 3 : // EXIT_SYSERR
			errInfo ="EXIT_SYSERR"; break;
		case 4 : // EXIT_ABNORMAL
			errInfo ="EXIT_ABNORMAL"; break;
		default : 
			errInfo ="unknown "+status+""; 
		}
		log.error("build error("+errInfo+"):" + baos.toString());
		return false;
	}

	/**
	 * 将源代码保存到本地，并进行编译。
	 * @param mainFrame
	 * @param className 
	 * @param javaSource
	 * @param showMessageBox
	 * @param srcExpDir
	 * @param clsExpDir
	 * @param errInfo 如果编译失败，该参数对象就有了描述错误原因的消息。
	 * @return 如果创建过程成功，就返回true。否则返回false。
	 */
	public static boolean makeHelper(JFrame mainFrame, String className, String javaSource, boolean showMessageBox,
			String srcExpDir, String clsExpDir, StringBuffer errInfo){
		// Sequence: make sure the class directory exists, write the source to
		// srcExpDir/className.java, compile it into clsExpDir, optionally show the result, then
		// optionally delete the source. Deletion comes last because the compiler reads that file.
		if( SGlobal.debugLogEnable ) log.debug("start makeHelper <%s>: %s", className, Timetool.getSysTimestamp());
		Filetool.isDirExist(clsExpDir, true);
		// For example, srcExpDir "./flowclasses/flow/src" and className "BcaFlow_x" give
		// "./flowclasses/flow/src/BcaFlow_x.java".
		String wholeFilename = String.format("%s/%s.java", srcExpDir, className);
		Filetool.saveStringToTextFile(wholeFilename, javaSource);
		
		int[]retStatus = new int[1];
		// errInfo is cleared so that afterwards it holds only this compile's output, which
		// compileJavaSource appends.
		errInfo.setLength(0);
		// 编译指定的源码为类
		String cp = System.getProperty("java.class.path");
		boolean b = compileJavaSource(cp, clsExpDir, wholeFilename, retStatus, errInfo);
		if( b ){
			// 编译成功
			String s = String.format("编译成功:%s", wholeFilename);
			if( showMessageBox ) JOptionPane.showMessageDialog(mainFrame, s, " 编译成功", JOptionPane.INFORMATION_MESSAGE);
		} else {
			// 编译错误
			String s = String.format("编译出错:%s.\n请检查模型及相应脚本。", errInfo);
			if( showMessageBox ) JOptionPane.showMessageDialog(mainFrame, s, " 编译出错", JOptionPane.ERROR_MESSAGE);
		}
		// The deleteCreatedSource setting decides whether the generated .java file is removed
		// after the compile.
		if( PubConfig.getConfig().deleteCreatedSource ){
			// 根据配置决定是否删除所创建的源码文件。
			StringBuffer tempErrInfo = new StringBuffer();
			Filetool.deleteFile(wholeFilename);
			errInfo.append(tempErrInfo);
		}
		if( SGlobal.debugLogEnable ) log.debug("makeHelper <%s> finished <%b>: %s", className, b, Timetool.getSysTimestamp());
		return b;
	}
	
	/**
	 * 用字符串将流程实例的ID号同项目ID号结合在一起，形成一个唯一的ID，为Log及调试工作带来方便。
	 * @param instanceId 流程实例的ID号。
	 * @param subjectId 项目的ID号。该ID号在其流程实例下应该是唯一的。
	 * @return 返回instanceId.subjectId这样格式的字符串。
	 */
	public static String getGlobalSubjectName(int instanceId, int subjectId){
		// Joins the two ids with a dot. For example, (12, 3) gives "12.3", the form
		// parseSubjectName reads back.
		StringBuffer s = new StringBuffer();
		s.append(instanceId);
		s.append(".");
		s.append(subjectId);
		return s.toString();
	}
	
	/**
	 * 将由getGlobalSubjectName生成的项目名称解析出流程实例ID和subjectId。
	 * @param globalSubjectName 该名字应该是由getGlobalSubjectName方法生成出来的字符串。否则可能生成不正确的结果。
	 * @param instIDs 返回的实例ID。
	 * @param subjNames 返回的subjectId。
	 * @return 如果转换成功，就是true，否则为false。
	 */
	public static boolean parseSubjectName(String globalSubjectName, Integer[] instIDs, String[] subjNames){
		// Splits on '.'. One token means instance 0 with the whole text as the subject. Two tokens
		// give a parsed instance id (0 if it is not numeric) and the subject. Any other count
		// fails. StringTokenizer skips empty tokens, so "12.3" gives 12 and "3", ".3" gives 0 and
		// "3", while "1.2.3" and "" return false.
		assert(instIDs.length == 1);
		assert(subjNames.length == 1);
		StringTokenizer t = new StringTokenizer(globalSubjectName, ".");
		int tokens = t.countTokens();
		switch(tokens){
		case 1:
			subjNames[0] = t.nextToken();
			instIDs[0] = 0 ;
			break;
		case 2:
			instIDs[0] = Numtool.parseInt(t.nextToken(), 0);
			subjNames[0] = t.nextToken();
			break;
		default:
			instIDs[0] = 0;
			subjNames[0] = "";
			log.error("parseSubjectName(%s) error: illogicality tokens: %d", globalSubjectName, tokens);
			return false;
		}
		return true;
	}
	/**
	 * 获取一个可以存储到数据库或者文件保存的字符串，其规则是：
	 * 如果原始字符为空或者是长度为0的，就返回一个空格。否则原始返回。
	 * @return 返回字符。不会返回null。
	 */
	public static String getSafeStringOnText(String textString) {
		// Null and "" both become a single space; any other text, even whitespace alone, comes
		// back unchanged.
		return (textString == null || textString.length() == 0 ? " ":textString);
		
	}
	/**
	 * 记录到日志文件中，并且如果有必要，将错误消息显示到界面上。
	 * @param parento 消息对话框的父对象。
	 * @param message 错误或警告消息的具体内容。
	 * @param title 显示在消息框标题部分的内容。
	 * @param showOptionDialog 消息是否要显示在界面上。
	 * @param logType_w_e 指定消息的日志类型。'w'表示记录为警告日志；其它表示记录为错误日志。
	 */
	public static void logAndShowErrors(Component parento, String message, String title, boolean showOptionDialog, char logType_w_e ){
		// Only a lowercase 'w' selects warning; every other character, including 'W', is logged
		// and shown as an error.
		if( logType_w_e == 'w' ){
			log.warn(message);
		} else {
			log.error(message);
		}
		if( showOptionDialog ){
			// The dialog icon follows the same choice as the log level.
			int optionIcon = (logType_w_e == 'w' ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
			JOptionPane.showMessageDialog(parento, message, title, optionIcon);
		}
	}
	
	/**
	 * 检测必要的工作目录是否存在，不存在就直接创建。
	 */
	public static void checkNecessaryDirs(){
		// 配置目录
		Filetool.isDirExist("./config", true);
		// 运行状态目录
		Filetool.isDirExist("./status", true);
		// 日志目录
		Filetool.isDirExist("./log", true);
		// All paths are relative to the process working directory.
		Filetool.isDirExist("./rd", true);
		// 临时缓存目录
		Filetool.isDirExist("./cache", true);
		// Builds the flowclasses tree with the subfolders flow, de, po and ws, each with classes
		// and src; po also gets demo. Every parent is listed before its children.
		Filetool.isDirExist("./flowclasses", true);
		Filetool.isDirExist("./flowclasses/flow", true);
		Filetool.isDirExist("./flowclasses/flow/classes", true);
		Filetool.isDirExist("./flowclasses/flow/src", true);
		Filetool.isDirExist("./flowclasses/de", true);
		Filetool.isDirExist("./flowclasses/de/classes", true);
		Filetool.isDirExist("./flowclasses/de/src", true);
		Filetool.isDirExist("./flowclasses/po", true);
		Filetool.isDirExist("./flowclasses/po/classes", true);
		Filetool.isDirExist("./flowclasses/po/src", true);
		Filetool.isDirExist("./flowclasses/po/demo", true);
		Filetool.isDirExist("./flowclasses/ws", true);
		Filetool.isDirExist("./flowclasses/ws/classes", true);
		Filetool.isDirExist("./flowclasses/ws/src", true);
	}
	
	/**
	 * 提取文本中所有以【】括起来的参数引用，重复的只保留一个。
	 * @param text 原始文本。
	 * @return 参数列表。
	 */
	public static List<String> extractArgsInString(String text){
		// Results keep the order in which they first appear. For example, "a【x】b【y】c【x】" yields x
		// and y.
		List<String> argsList = new UniqueArrayList<String>();
		int pointer = 0;
		int argStart, argEnd;
		// 每一个循环，都尝试从指定的text中提取一个参数引用式。
		while( true ){
			// pointer总是指向下一个必须开始检测的字符。
			argStart = text.indexOf("\u3010", pointer);
			if( argStart < 0 )	break;
			// 找到对应的结束括号
			argEnd = text.indexOf("\u3011", argStart);
			// An opening bracket with no closing one ends the scan. References found before it are
			// still returned, so "【x】【y" gives only x.
			if( argEnd < 0 ){
				log.error("argEnd not found. symbols not match on text %s. extractArgsInString error.", text);
				break;
			}
			// 将当前的参数描述部分(不包括括号)加入到参数列表中
			argsList.add(text.substring(argStart+1, argEnd));
			// 为下一次循环做准备。
			pointer = argEnd;
		}
		if( SGlobal.debugLogEnable ){
			log.debug(Stringtool.getAllStringsInList(argsList, ";"));
		}
		return argsList;
	}
	
	/**
	 * 将树的结点路径格式化成文本字符串格式（//子结点/子结点），根结点不计入。
	 * @param p
	 * @return 已经格式化的字符串。主要用来显示结点路径。
	 */
	public static String getXPath(TreePath p){
		// The root is skipped and each later node adds "/" plus its user object's text. For
		// example, root→A→B gives "//A/B", while a path holding only the root gives "//". Every
		// node must be a DefaultMutableTreeNode with a non-null user object.
		if( p == null ) return "";
		StringBuilder sb = new StringBuilder("/");
		boolean first=true;
		for(Object n: p.getPath()){
			if( first ){
				first=false;
				continue;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)n;
			sb.append("/").append(node.getUserObject().toString());
		}
		if( sb.length() == 1)
			sb.append("/");
		return sb.toString();
	}
	
	/**
	 * 获取XPath的上一级元素的XPath.
	 * @return 上一级元素的XPath。如果上一级是/，就返回//。
	 */
	public static String getParentXPath(String xpath){
		// Cuts at the last "/". For example, "//A/B" gives "//A", and "//A" gives "/", which is
		// returned as "//". "//" also gives "//". A string with no slash, including "", gives "".
		int i = xpath.lastIndexOf("/", xpath.length()-1);
		if( i == -1 ){
			return "";
		}
		String x = xpath.substring(0, i);
		if( "/".equals(x) )
			return "//";
		return x;
	}
	
	/**
	 * 从指定路径获取图标文件，并将其加入到工具栏按钮。
	 * 如果图标文件不存在，就显示指定的tip文本，否则就不显示文本。
	 * 同时都会将文本作为tip显示。
	 * @param button
	 * @param iconFile
	 * @param toolTipText
	 * @param description
	 */
	public static void setToolButtonIcon(AbstractButton button, String iconFile, String toolTipText, String description) {
		//Look for the image.
	    ImageIcon image = createImageIcon(PubConfig.getConfig().getResourcesRootDir()+"/images/toolbar/",
	                                   iconFile,
	                                   description);
	    // When the icon is found, the label text is cleared so the button shows only the image.
	    // Otherwise the tooltip text is used as the label.
	    if (image != null) {
	        button.setIcon(image);
	        button.setText("");
	    } else {
	    	button.setText(toolTipText);
	        log.warn("button <%s>'s image file <%s> not exist. Set text with tip text.", toolTipText, iconFile);
	    }
		// The tooltip is set in both cases.
		button.setToolTipText(toolTipText);
	}
	//Returns an ImageIcon, or null if the path was invalid.
	private static ImageIcon createImageIcon(String imagePath, String filename, String description) {
		String path;
		// An empty folder falls back to the resources root plus "/images/", and a missing trailing
		// slash is added. For example, "res/toolbar" and "save.gif" give "res/toolbar/save.gif".
		if( imagePath == null || imagePath.length() == 0 ){
			path = PubConfig.getConfig().getResourcesRootDir()+"/images/"+filename;
		} else {
			if( !imagePath.endsWith("/") ){
				imagePath += "/";
			}
			path = imagePath+filename;
		}
	    // Class.getResource resolves a path starting with "/" from the class path root, and any
	    // other path relative to this class's package.
	    java.net.URL location = Wftool.class.getResource(path);
	    if (location == null) {
	    	log.warn("resource <%s> not found on class<%s>. setIconName failed.", path, Wftool.class.getSimpleName());
	        return null;
	    } else {
	        return new ImageIcon(location);
	    }
	}
	
	/**
	 * 以消息面板显示异常到界面上。
	 * @param ex 该异常。
	 */
	public static void showExceptionMessagePane(Component parentComponent, Exception ex) {
		// The text is the class name, then " : ", then toString. For example, an IOException with
		// message "x" gives "java.io.IOException : java.io.IOException: x".
		StringBuffer errInfo = new StringBuffer();
		errInfo.append(ex.getClass().getName()).append(" : ")
			.append(ex.toString());
		log.error(errInfo.toString());
		JOptionPane.showMessageDialog(parentComponent, 
				errInfo.toString(), 
				"错误", 
				JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * 获取文本框里要保存的字符串，其规则是：
	 * 如果原始字符为null或者是长度为0的，就返回一个空格，否则原始返回。
	 * @param origString 原始字符串。
	 * @return 返回字符。不会返回null。
	 */
	public static String getTextFieldSaveString(String origString){
		PubConfig.getConfig();
		// Same rule as getSafeStringOnText: null or "" is saved as a single space.
		return (origString == null || origString.length() == 0 ? " " : origString);
	}
	
	/**
	 * 记录对象的toString输出。
	 * @param o
	 */
	public static void logObject(Object o){
		// Builds the description even when debug logging is off; it is written only when debug
		// logging is on.
		StringBuffer sb = new StringBuffer();
		if( o == null ){
			sb.append("object is null");
		} else {
			sb.append("Object : ").append(o.getClass().getName())
				.append(" : ").append(o.toString());
		}
		if( SGlobal.debugLogEnable ) log.debug(sb.toString());
	}
	
	/**
	 * 将currentValue从自身类型，转换成参照类型类对象。
	 * @param currentValue 变量的当前值。
	 * @param destType 变量的转换目标参照类型，不能是null。
	 * @return 转换后的值对象。 
	 */
	public static Object convertDataType(Object currentValue, Class destType){
		// Null gives null, and a value already of destType is returned as is. Only primitive int,
		// float and double and String are converted, using the value's toString. For example,
		// Integer 7 to int.class gives 7, and "3.5" to double.class gives 3.5. Any other target
		// returns the value unchanged.
		if( currentValue == null )	return null;
		assert( destType!=null );
		Class currentClass = currentValue.getClass();
		// 自身类型完全是一致的，就不用处理，直接返回。
		if( currentClass.equals(destType)) return currentValue;
		if( destType.equals(int.class))
			return Numtool.parseInt(currentValue.toString(), 0);
		else if( destType.equals(float.class))
			return Numtool.parseFloat(currentValue.toString(), 0);
		else if( destType.equals(double.class))
			return Numtool.parseDouble(currentValue.toString(), 0);
		else if( destType.equals(String.class))
			return currentValue.toString();
		else
			// 除了上述常规类型外，不进行数据类型的转换。
			return currentValue;
	}
	
	/**
	 * 格式化输出信息/提示互操作框。最终调用的是messageDialog方法。
	 * @param success true用信息提示框，false用错误框。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 */
	public static void messageDialogFmt(boolean success, String msgFmt, Object ... args) {
		// A bad format string or argument throws Formatter's IllegalFormatException to the caller.
		// inputDialog is different: it catches this.
		messageDialog(success, new Formatter().format(msgFmt, args).toString());
	}
	
	/**
	 * 信息/提示互操作框。最终调用的是messageDialog方法。
	 * @param success true用信息提示框，false用错误框。
	 * @param msg 消息内容。
	 */
	public static void messageDialog(boolean success, String msg) {
		// true maps to an information box titled "信息", and false to an error box titled "错误".
		int messageType = (success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		String title = (success ? "信息":"错误");
		messageDialog(title, messageType, msg);
	}
	/**
	 * 格式化输出信息/提示互操作框。最终调用的是messageDialog方法。
	 * @param title 消息框的标题。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 */
	public static void messageDialogFmt(String title, int messageType, String msgFmt, Object ... args) {
		messageDialog(title, messageType, new Formatter().format(msgFmt, args).toString());
	}

	/**
	 * 将消息记录到日志，并在可能的情况下显示一条简单的消息框。
	 * @param title 消息框的标题。
	 * @param messageType JOptionPane预定义的消息类型：
	 * 错误: JOptionPane.ERROR_MESSAGE
	 * 信息: JOptionPane.INFORMATION_MESSAGE
	 * 警告: JOptionPane.WARNING_MESSAGE、JOptionPane.QUESTION_MESSAGE
	 * 其它类型在! SGlobal.debugLogEnable的情况下，不记录日志。
	 * @param msg 消息内容。
	 */
	public static void messageDialog(String title, int messageType, String msg) {
		// Chooses the log level from the message type. QUESTION is logged as a warning, and other
		// types such as PLAIN are logged only when debug logging is on.
		switch(messageType){
		case JOptionPane.ERROR_MESSAGE:
			log.error(msg);break;
		case JOptionPane.WARNING_MESSAGE:
		case JOptionPane.QUESTION_MESSAGE:
			log.warn(msg);break;
		case JOptionPane.INFORMATION_MESSAGE:
			log.info(msg);break;
		default:
			if( SGlobal.debugLogEnable )	log.debug(msg);break;
		}
		// Display rules: in a running GUI app the dialog is parented on the main frame. Otherwise,
		// an applet or a process with no app gets an unparented dialog. An app that exists without
		// a GUI only logs the message.
		if( AbstractApp.getApp()!=null && AbstractApp.isGuiEnabledS() ){
			JOptionPane.showMessageDialog(
					AbstractApp.getMainFrameOnPossible(),
					msg, title, messageType	);
		} else {
			if( Systool.isIsApplet() ) {
				JOptionPane.showMessageDialog(
						null,
						msg, title, messageType	);
			} else {
				if( AbstractApp.getApp() == null ) {
					JOptionPane.showMessageDialog(
							null,
							msg, title, messageType	);
				}
			}
		}
	}
	
	/**
	 * 格式化询问用户是否确信操作的对话框。最终调用的是confirmDialog方法。
	 * @param title 消息框的标题。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 */
	public static boolean confirmDialogFmt(String title, String msgFmt, Object ... args) {
		// The message is built as in messageDialogFmt, then passed to confirmDialog.
		return confirmDialog(title, new Formatter().format(msgFmt, args).toString());
	}
	
	/**
	 * 询问用户是否确信操作的对话框。
	 * @param title 消息框的标题。
	 * @param msg 消息内容。
	 * @return 如果用户选择了确定，就返回true。
	 */
	public static boolean confirmDialog(String title, String msg) {
		// Callers must be in a GUI app; this is checked only when assertions are enabled. Only YES
		// (option 0) returns true; NO or closing the window returns false.
		assert(AbstractApp.getApp()!=null && AbstractApp.isGuiEnabledS());
		return 0  == JOptionPane.showConfirmDialog(
				AbstractApp.getMainFrameOnPossible(),
				msg, title, JOptionPane.YES_NO_OPTION	);
	}
	
	/**
	 * 弹出一个对话框，用于供用户手工输入一个值。
	 * @param title 对话框的标题。
	 * @param messageType 消息类型。该类型最终被赋给JOptionPane.showInputDialog的同名参数。
	 * @param initial 对话框初始填入的字符。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 * @return 返回输入的字符。如果用户选择的是cancel按钮，就返回null。
	 */
	public static String inputDialog(String title, int messageType, String initial, String msgFmt, Object ... args) {
		// No validator and a single attempt, so whatever the user enters is returned.
		return inputDialog(title, messageType, initial, null, 1, msgFmt, args);
	}
	
	/**
	 * 弹出一个对话框，用于供用户手工输入一个正常有效的值。
	 * @param title 对话框的标题。
	 * @param messageType 消息类型。该类型最终被赋给JOptionPane.showInputDialog的同名参数。
	 * @param initial 对话框初始填入的字符。
	 * @param validate 判断用户的输入是否有效的校验对象，为null时不校验。
	 * @param maxTryTimes 最多可以输入并校验多少次。如果小于1，就视为1次。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 * @return 返回的有效字符。如果用户选择的是cancel按钮，就返回null。
	 */
	public static String inputDialog(String title, int messageType, String initial, I_Validatable validate, int maxTryTimes, String msgFmt, Object ... args) {
		try {
			// Expects a running GUI app. Without a display, JOptionPane throws HeadlessException,
			// which the outer catch logs, and the method returns null.
			assert(AbstractApp.getApp()!=null && AbstractApp.isGuiEnabledS());
			String msg = msgFmt;
			try {
				// If formatting fails, the raw msgFmt is shown and the error is logged.
				msg = new Formatter().format(msgFmt, args).toString();
			} catch(Exception ex) {
				log.error(ex.toString());
			}
			
			// Zero or negative values still allow one attempt.
			maxTryTimes = Math.max(1, maxTryTimes);
			for(int i=0; i<maxTryTimes; i++){
				String input = Toolfunc.toStringX(JOptionPane.showInputDialog(
						AbstractApp.getMainFrameOnPossible(),
						msg, title, messageType, null, null, initial	));
				// Empty input is returned at once without validation.
				if( Stringtool.isStringEmpty(input) ) return input;
				if( validate == null ) return input;
				// The validator receives the input, the attempt limit and the 1-based attempt
				// number. For example, with maxTryTimes 3 and three rejected inputs, the loop ends
				// and null is returned. Each retry starts from the rejected text.
				if( validate.validate(input, maxTryTimes, i+1) ) return input;
				// 输入有误，就以本次输入为初始值重试。
				initial = input;
			}
			} catch (HeadlessException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			}
		return null;
	}
	
	/**
	 * 记录已提交的远程任务。
	 * @param ret 
	 * @param ninfo 
	 */
	public static void logActCommitInfo(Ret ret, NInfo ninfo){
		// Success is logged only at debug level; failure is always logged as an error, with
		// instance, path and node ids and the result.
		if( ret.isRetSuccess() ){
			if( SGlobal.debugLogEnable ) log.debug("commitRemoteTask ok on <%d,%d,%d>", ninfo.instanceId, ninfo.pathID, ninfo.nodeId);
		} else {
			log.error("commitRemoteTask failure on <%d,%d,%d>: %s", ninfo.instanceId, ninfo.pathID, ninfo.nodeId, ret.toString());
		}
	}
	
	/**
	 * 根据资源文件名、图标类型获取图标的URL。
	 * @param iconName
	 * @param t
	 * @return 获得的图标URL地址。
	 */
	public static URL getIconLocation(String iconName, Const.WfIconType t){
		// A null name gives null. A name containing "/" is treated as a path and resolved through
		// the running app's class, or through Wftool when no app exists. A bare name goes to the
		// folder for its type; for example, ("save.gif", Toolbar) gives
		// "/resources/images/toolbar/save.gif".
		if( iconName == null ) return null;
		if( iconName.contains("/") ) {
			// 如果是包含路径字符，就认为是相对应用类的图标路径。
			AbstractApp app = AbstractApp.getApp();
			if( app!= null )
				return app.getClass().getResource(iconName);
			return Wftool.class.getResource(iconName);
		} else {
			// 非路径字符直接就从本程序中带有的默认图标中取
			switch( t ){
			case Util:		return Wftool.class.getResource("/resources/images/utils/"+iconName);
			case Toolbar:	return Wftool.class.getResource("/resources/images/toolbar/"+iconName);
			case Subject:	return Wftool.class.getResource("/resources/images/subject/"+iconName);
			case Activity:	return Wftool.class.getResource("/resources/images/activity/"+iconName);
			case Logo:		return Wftool.class.getResource("/resources/images/logo/"+iconName);
			}
			// Reached only for icon types the switch does not list.
			log.error("Unknown WfIconType: %s", t);
			return null;
		}
	}
	
	/**
	 * 根据资源文件名、图标类型获取图标对象。
	 * @param iconName
	 * @param t
	 * @return 获得的图标对象。
	 */
	public static Icon getIcon(String iconName, Const.WfIconType t){
		// Returns null when the resource cannot be found, after logging the name and type.
		URL location = getIconLocation(iconName, t);
		if (location == null) {
			log.warn("resource <%s, %s> not found on class<%s>. getIcon failure.", iconName, t, Wftool.class.getSimpleName());
			return null;
		} else {
			return new ImageIcon(location);
		}
	}
	
	/**
	 * 根据资源文件名、图标类型获取图像对象。
	 * @param iconName
	 * @param t
	 * @return 获得的图像对象。
	 */
	public static Image getImage(String iconName, Const.WfIconType t){
		// Toolkit.createImage returns at once; the image's pixels may be loaded later.
		URL location = getIconLocation(iconName, t);
		if (location == null) {
			log.warn("resource <%s, %s> not found on class<%s>. getImage failure.", iconName, t, Wftool.class.getSimpleName());
			return null;
		} else {
			return Toolkit.getDefaultToolkit().createImage(location);
		}
	}
	/**
	 * 根据资源文件名获取指定图标对象。不含路径的文件名从/resources/images/utils/下寻找。
	 * @param iconName 图像文件的文件名。
	 * @return 指定图标的对象。如果找不到就是null。
	 */
	public static ImageIcon getIcon(String iconName){
		// Resolves relative to Wftool.class, so bare names map to /resources/images/utils/ on the
		// class path.
		return getIcon(iconName, Wftool.class);
	}
	/**
	 * 根据资源文件名获取指定图标对象。不含路径的文件名从/resources/images/utils/下寻找。
	 * @param iconName 图标文件的文件名。
	 * @param refClass 提供加载图标的参照类。如果本参照对象为null，就使用系统资源寻找方式获取之。
	 * @return 指定图标的对象。如果找不到就是null。
	 */
	public static ImageIcon getIcon(String iconName, Class refClass){
		// Backslashes become "/", so "icons\\a.png" turns into "icons/a.png". With no leading
		// slash, that name is resolved relative to refClass's package. An empty name gives null,
		// and a name with no slash is placed under the utils folder. A null refClass uses the
		// system class loader instead of a class lookup.
		assert( iconName != null );
		iconName = iconName.replace("\\", "/");
		if( iconName.length() == 0 ) return null;
		if( iconName.indexOf("/") < 0 ) {
			// 非路径字符直接就从本程序中带有的默认工具图标中取
			iconName = "/resources/images/utils/"+iconName;
		}
		
		java.net.URL location;
		if( refClass == null ) {
			location = ClassLoader.getSystemResource(iconName);
		} else {
			location = refClass.getResource(iconName);
		}
	    if (location == null) {
	    	log.warn("resource <%s> not found on class<%s>. getImage failed.", iconName, (refClass == null ? "null" : refClass.getSimpleName()));
	        return null;
	    } else {
	        return new ImageIcon(location);
	    }
	}
	
	/**
	 * 根据资源文件名获取指定图像对象。不含路径的文件名从/resources/images/utils/下寻找。
	 * @param iconName 图像文件的文件名。
	 * @return 指定图像的对象。如果找不到就是null。
	 */
	public static Image getImage(String iconName){
		return getImage(iconName, Wftool.class);
	}
	/**
	 * 根据资源文件名获取指定图像对象。不含路径的文件名从/resources/images/utils/下寻找。
	 * @param iconName 图像文件的文件名。
	 * @param refClass 提供加载图像的参照类。如果本参照对象为null，就使用系统资源寻找方式获取之。
	 * @return 指定图像的对象。如果找不到就是null。
	 */
	public static Image getImage(String iconName, Class refClass) {
		// Name handling is the same as in getIcon(String, Class); the difference is that an AWT
		// Image is returned.
		assert( iconName != null );
		iconName = iconName.replace("\\", "/");
		if( iconName.length() == 0 ) return null;
		if( iconName.indexOf("/") < 0 ) {
			// 非路径字符直接就从本程序中带有的默认工具图标中取
			iconName = "/resources/images/utils/"+iconName;
		}
		
		java.net.URL location;
		if( refClass == null ) {
			location = ClassLoader.getSystemResource(iconName);
		} else {
			location = refClass.getResource(iconName);
		}
	    if (location == null) {
	    	log.warn("resource <%s> not found on class<%s>. getImage failed.", iconName, (refClass == null ? "null" : refClass.getSimpleName()));
	        return null;
	    } else {
	    	return Toolkit.getDefaultToolkit().createImage(location);
	    }
	}
	
	/**
	 * Built on first request and reused afterwards.
	 */
	private static Cursor movingActCursor = null;
	private static Cursor creatingActCursor = null;
	
	/**
	 * 获取指定类型的游标对象
	 * @param t
	 * @return 指定的游标对象。
	 */
	public static Cursor getCursor(Const.CursorType t){
		// Each cursor's hotspot is at (1,1) of its activity image. MovingAct and CreatingAct are
		// built the first time they are asked for; any other type is logged and gives null.
		switch(t){
		case MovingAct:
			if( movingActCursor == null ){
				Toolkit kit = Toolkit.getDefaultToolkit();
				Image img = getImage("MovingAct.gif", Const.WfIconType.Activity);
				movingActCursor = kit.createCustomCursor(img, new Point(1,1),"MovingAct");
			}
			return movingActCursor;
		case CreatingAct:
			if( creatingActCursor == null ){
				Toolkit kit = Toolkit.getDefaultToolkit();
				Image img = Wftool.getImage("CreatingAct.gif", Const.WfIconType.Activity);
				creatingActCursor = kit.createCustomCursor(img, new Point(1,1),"CreatingAct");
			}
			return creatingActCursor;
		default:
			log.error("Unsurpported CursorType: %s", t.toString());
			return null;
		}
	}
	
	/**
	 * 获取由NodeID构成的flexXPath。
	 * 从原编码的第三个点号开始，替换为'/'号。
	 * @param code
	 * @return 获得的编码。
	 */
	public static String getFlexXPath(String code){
		// The first three dot-separated parts stay joined by dots, and each later part is added
		// after "/". For example, "a.b.c.d.e" gives "a.b.c/d/e", and "a.b" is returned unchanged.
		// split drops trailing empty parts, so "a.b.c." gives "a.b.c".
		String[]ss = code.split("\\.");
		if( ss.length < 3 ) return code;
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<3 && i<ss.length; i++){
			sb.append(ss[i]).append('.');
		}
		Stringtool.reduceLength(sb, 1);
		for(int i=3; i<ss.length; i++){
			sb.append('/').append(ss[i]);
		}
		return sb.toString();
	}
	
	/**
	 * 获取本程序专用的持久化工作区对象。
	 * @return 持久化工作区实例对象。
	 */
	public static PersistWorkSpace_embeded getPersistWorkSpace(){
		// The workspace is assigned before the service is built. If the RemoteException path is
		// taken, later calls return the workspace without retrying and persistImpl stays null. The
		// service host is the active "bca-ps" host with "/persist" appended.
		if( persistWorkSpace == null ){
			persistWorkSpace = new PersistWorkSpace_embeded();
			try {
				String host = PubConfig.getConfig().getActiveServerHost("bca-ps");
				host += "/"+"persist";
				persistImpl = new I_PersistService_Impl(persistWorkSpace, host);
			} catch (RemoteException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
			}
		}
		return persistWorkSpace;
	}
	
	/**
	 * 获取本程序专用的持久化客户端对象。该对象以内嵌的形式与持久化服务存在于同一个进程之中。
	 * @return 持久化客户端实例对象。
	 */
	public static PersistClientApi getEmbededPersistClientApi(){
		// getPersistWorkSpace is called first so that persistImpl exists before the client
		// connects to it in loopback. Once created, the client is reused by every engine loader.
		if( persistApi == null ){
			getPersistWorkSpace();
			persistApi = new PersistClientApi();
			persistApi.loopbackConnect(persistImpl);
		}
		return persistApi;
	}
	
	/**
	 * 将bca框架自身的持久化实体类信息载入到进程的内存中。
	 * 如果这样加载不成功，大概率是因为数据库配置出错或者连不上数据库。
	 * @return 返回加载结果。失败时，ret中封装了失败原因。
	 */
	public static Ret loadBcaPersistClasses(){
		// persistApi must already exist, for example from getEmbededPersistClientApi. A handle
		// that is 0 or below means failure, and ret carries the reason. The finally block frees a
		// valid handle on every path, including exceptions.
		Ret ret = new Ret();
		int handle = persistApi.getHandle("bca", ret);
		if( handle <= 0 ){
			log.error(ret.getInfoString());
			return ret;
		}
		try{
			// 逐个检测每一个bca基础框架的类。
			String[]classes = new String[]{WfNode.class.getName()
					
			};
			// Checks the classes in the list, which currently holds one class. The result is left
			// in ret.
			persistApi.checkPoClassLoaded(handle, classes, ret);
			if( !ret.isRetSuccess() ){
				// 这里只简单输出日志，不作后续处理。
				log.error("loadAllPersistClasses failure:%s", ret);
			}
			return ret;
		} finally {
			persistApi.freeHandle(handle, ret);
		}
	}

	/**
	 * 创建实例的唯一标识。
	 * @param ninfo
	 * @return 创建好的唯一标识，不会返回null。
	 */
	public static WfSubjectUniqueId getSubjectUniqueId(NInfo ninfo){
		return new WfSubjectUniqueId(ninfo.instanceId, ninfo.subjectId);
	}
	
	/**
	 * 根据原始表达式，生成引用目标的绑定字符串。
	 * @param bindTarget 想要绑定的目标。
	 * @return 由bindTarget转换生成的@bind:标示符。
	 */
	public static String getPropBindString(String bindTarget){
		// For example, "a.b" gives "@bind:a.b"; parsePropBindTarget reverses this.
		return bindLeading+bindTarget;
	}
	/** 绑定表达式的前导 */
	public static final String bindLeading = "@bind:";
	
	/**
	 * 检测并解析出指定字符串中的属性绑定语句。
	 * @param propVal 要解析出属性绑定引用的字符串。
	 * @return 如果没有解析出来，就是null；否则是要绑定的目标字符串。
	 */
	public static String parsePropBindTarget(String propVal){
		// Null or text without the prefix gives null. "@bind:x" gives "x", and "@bind:" alone
		// gives "", which is a binding whose target is empty.
		if( propVal == null ) return null;
		if( propVal.startsWith(bindLeading) )
			return propVal.substring(bindLeading.length());
		else
			return null;
			
	}
	/**
	 * 判断指定的表达式是否是绑定表达式。
	 * 即以@bind:开头的表达式。
	 * @param expr 欲识别的原始表达式对象。
	 * @return 如果确实是绑定表达式，就是true；否则为false。
	 */
	public static boolean isBindingExpress(String expr){
		return expr != null && expr.startsWith(bindLeading);
	}
	
	/**
	 * 检测并链接本程序的持久化引擎。
	 */
	public static boolean loadEmbededAppPersistEngine(){
		// Fixed order: socket factory, shared workspace, a session manager named "bcaapp" from its
		// properties file, then the shared client, then a readiness check. Both loaders share one
		// workspace and one client and differ only in the session name and config file.
		Nettool.initSocketFactory();
		getPersistWorkSpace();
		persistWorkSpace.openSessionManager("bcaapp", 
				"./config/bcaapp-hibernate.properties");
		getEmbededPersistClientApi();
		assert( persistApi != null );
		if( !persistApi.isReady() ){
			// 持久化连接不可用
			return false;
		}
		return true;
	}
	/**
	 * 检测并链接本程序的持久化引擎。
	 */
	public static boolean loadEmbededWxPersistEngine(){
		// Same sequence as loadEmbededAppPersistEngine, but with the "bcawx" session and its own
		// properties file.
		Nettool.initSocketFactory();
		getPersistWorkSpace();
		persistWorkSpace.openSessionManager("bcawx", 
				"./config/bcawx-hibernate.properties");
		getEmbededPersistClientApi();
		assert( persistApi != null );
		if( !persistApi.isReady() ){
			// 持久化连接不可用
			return false;
		}
		return true;
	}
	
	/**
	 * 选择文件的入口。
	 * @param subDir 缺省的目录名。
	 * @param extensions 文件扩展名。
	 * @param desc	描述字符
	 * @param msg	消息
	 * @return 选中文件的绝对路径，未选中时为""。
	 */
	public static String getFileChooser(String subDir, String[] extensions, String desc, String msg) {
		// Starts in the working directory, or in the given subfolder of it. A file filter is
		// installed only when extensions are given.
		String dir = System.getProperty("user.dir");
		if (subDir != null && subDir.length() > 0)
			dir += File.separator + subDir;
		File homeDir = new File(dir);
		JFileChooser fc = new JFileChooser(homeDir.getAbsolutePath());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExampleFileFilter filter;
		if (extensions != null && extensions.length != 0) {
			filter = new ExampleFileFilter(extensions);
			filter.setDescription(desc);
			fc.setFileFilter(filter);
		}
		fc.showDialog(
			AbstractApp.getMainFrameOnPossible(), "确定");
		// No selection gives "". A selected path with no "." at all gets the first extension
		// added; for example, ".../out" with {"xml"} becomes ".../out.xml".
		File f = fc.getSelectedFile();
		if (f == null) {
			return "";
		} else {
			String fn = f.getAbsolutePath();
			if (fn.length() == 0) {
				return "";
			} else if (!fn.contains(".") && 
					extensions != null && extensions.length > 0) {
				// 如果没有扩展名，就给它补一个，这样用户就不用输入扩展名了。
				fn += "." + extensions[0];
				return fn;
			} else
				return fn;
		}
	}
	
	/**
	 * 根据流程名获取一个合法的类名。
	 * @param flowName 流程名。
	 * @param versionName 流程版本的名称。
	 * @param saveSerial 流程的版本记录。
	 * @param testClassFlag 如果是测试流程类，就为true。
	 * @return 合法的类名。
	 */
	public static String getFlowClassName(String flowName, String versionName, int saveSerial, boolean testClassFlag){
		// The prefix is "BcaFlow_test_" for test classes and "BcaFlow_" otherwise; Toolfunc builds
		// the class name from it and the flow name.
		return Toolfunc.getSimpleClassName(flowName, (testClassFlag?"BcaFlow_test_":"BcaFlow_"));
    }

	/**
	 * 以是/全是/否/全否作为选择的对话框。
	 * @param frame
	 * @param title
	 * @param message
	 * @return 用户点击的按钮的脚标。
	 */
	public static int messageOverWriteBox(JFrame frame, String title, String message){
		// Returns 0 to 3 for "是", "全是", "否", "全否", or JOptionPane.CLOSED_OPTION (-1) if the box is
		// closed. The custom options replace the usual YES/NO buttons.
		String[] options = new String[] { "是", "全是", "否", "全否" };
		return JOptionPane.showOptionDialog(frame, 
				message, 
				title, 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, 
				null, options, options[0]);
	}
	
	/**
	 * 以是/全是/否/全否作为选择的对话框。
	 * @param frame
	 * @param title 消息框的标题。
	 * @param msgFmt 消息内容，同String.format
	 * @param args 有关格式化处理参数，同String.format
	 * @return 用户点击的按钮的脚标。
	 */
	public static int messageOverWriteBoxFmt(JFrame frame, String title, String msgFmt, Object ... args) {
		return Wftool.messageOverWriteBox(frame, title, new Formatter().format(msgFmt, args).toString());
	}
	
	/**
	 * Filled on the first call to getLocale or getKnownLocaleNames. Keys are the literal constant
	 * names, such as "Locale.US", kept in sorted order.
	 */
	private static Map<String,Locale>localeMaps = null;
	
	private static void initLocaleOnFirstTime(){
		if( localeMaps == null ){
			localeMaps = new TreeMap<String,Locale>();
			localeMaps.put("Locale.ENGLISH", Locale.ENGLISH);
			localeMaps.put("Locale.FRENCH", Locale.FRENCH);
			localeMaps.put("Locale.GERMAN", Locale.GERMAN);
			localeMaps.put("Locale.ITALIAN", Locale.ITALIAN);
			localeMaps.put("Locale.JAPANESE", Locale.JAPANESE);
			localeMaps.put("Locale.KOREAN", Locale.KOREAN);
			localeMaps.put("Locale.CHINESE", Locale.CHINESE);
			localeMaps.put("Locale.SIMPLIFIED_CHINESE", Locale.SIMPLIFIED_CHINESE);
			localeMaps.put("Locale.TRADITIONAL_CHINESE", Locale.TRADITIONAL_CHINESE);
			localeMaps.put("Locale.FRANCE", Locale.FRANCE);
			localeMaps.put("Locale.GERMANY", Locale.GERMANY);
			localeMaps.put("Locale.ITALY", Locale.ITALY);
			localeMaps.put("Locale.JAPAN", Locale.JAPAN);
			localeMaps.put("Locale.KOREA", Locale.KOREA);
			localeMaps.put("Locale.CHINA", Locale.CHINA);
			localeMaps.put("Locale.PRC", Locale.PRC);
			localeMaps.put("Locale.TAIWAN", Locale.TAIWAN);
			localeMaps.put("Locale.UK", Locale.UK);
			localeMaps.put("Locale.US", Locale.US);
			localeMaps.put("Locale.CANADA", Locale.CANADA);
			localeMaps.put("Locale.CANADA_FRENCH", Locale.CANADA_FRENCH);
		}
	}
	/**
	 * 根据指定的名称获取一个Locale对象。
	 * @param localeName
	 * @return 对应的Locale对象，找不到时返回defaultLocale。
	 */
	public static Locale getLocale(String localeName, Locale defaultLocale){
		// For example, "Locale.US" gives Locale.US, while "en_US" or null gives defaultLocale.
		initLocaleOnFirstTime();
		Locale l = localeMaps.get(localeName);
		return (l==null?defaultLocale:l);
	}
	
	public static Set<String> getKnownLocaleNames(){
		initLocaleOnFirstTime();
		// Returns the live sorted key view of the map, not a copy.
		return localeMaps.keySet();
	}

	/**
	 * 从JAR文件中读取指定的图片
	 * @param filePathInJar 图片在jar/war中的路径。
	 * @param clazz 用于获取资源的类。
	 * @return 如果文件不存在或者无法加载，就返回null。
	 */
	public static Image getImageFromJar(String filePathInJar, Class clazz){
		// Reads the whole resource into memory in 1 KB chunks, then builds the image from those
		// bytes. A missing resource gives null. An IOException is printed and also gives null.
		Image image = null;
		// 文件在JAR包中，用getResourceAsStream获取输入流。
		InputStream inputStream = clazz.getResourceAsStream(filePathInJar);
		if (inputStream != null){
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int i = 0;
				// read returns -1 only at end of stream; a 0-byte read simply loops again.
				while( (i = inputStream.read(buffer)) >= 0 ) {
					outputStream.write(buffer, 0, i);
				}
				image = Toolkit.getDefaultToolkit().createImage(outputStream.toByteArray()); 
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * 获取线程池配置信息的描述字符串。
	 * @return 线程池配置信息的描述字符串。
	 */
	public static String getMyThreadPoolDesc(){
		// Gives "" until the first invokeLater(Runnable) has created the pool.
		return getThreadPoolDesc(myThreadPool);
	}
	/**
	 * 获取线程池配置信息的描述字符串。
	 * @return 线程池配置信息的描述字符串。
	 */
	public static String getThreadPoolDesc(ThreadPoolExecutor threadPoolExecutor){
		// For example: "ActiveCount=2, CompletedTaskCount=40, CorePoolSize=0, PoolSize=3,
		// MaximumPoolSize=2147483647, LargestPoolSize=5". A null executor gives "".
		return (threadPoolExecutor==null ? "" : 
			String.format("ActiveCount=%d, CompletedTaskCount=%d, CorePoolSize=%d, PoolSize=%d, MaximumPoolSize=%d, LargestPoolSize=%d",
					threadPoolExecutor.getActiveCount(),
					threadPoolExecutor.getCompletedTaskCount(),
					threadPoolExecutor.getCorePoolSize(),
					threadPoolExecutor.getPoolSize(),
					threadPoolExecutor.getMaximumPoolSize(),
					threadPoolExecutor.getLargestPoolSize()));
	}
	
	/**
	 * 在新线程中执行r，并等待其执行结束后返回。
	 * @param r
	 */
	public static void invokeAndWait(Runnable r) {
		// Thread(r).run calls r.run on the new thread. The flag is cleared in finally, so the wait
		// also ends if r throws. The caller polls every 200 ms and ignores interrupts, so it
		// returns up to about 200 ms after r finishes.
		final AtomicBoolean running = new AtomicBoolean(true);
		Thread t = new Thread(r){
			@Override
			public void run() {
				try {
					super.run();
				} finally {
					running.set(false);
				}
			}
		};
		t.start();
		while( running.get() ) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * 获取本机的运行信息。
	 * @return
	 */
	public static String getRuntimeInfo(){
		return AbstractApp.getRuntimeInfo("; ");
	}
	
	/**
	 * 将字符对象转换成对应的{@link ComSettingBean}对象。
	 * 该字符串应该遵循“波特率,校验位,数据位,停止位”格式。
	 * 缺少的部分采用缺省的ComSettingBean配置。
	 * @param comSettings
	 * @return
	 */
	public static ComSettingBean parseComSettingBean(String comSettings){
		// Backslashes are removed, then the text is split on commas. For example, "19200,e,7,2"
		// gives baud 19200, parity 2, 7 data bits and 2 stop bits. "9600" sets only the baud rate.
		// Fields that are present but not numeric fall back to 9600, 8 and 1. comSettings must not
		// be null.
		ComSettingBean bean = new ComSettingBean();
		comSettings = comSettings.replace("\\", "");
		String[]ss = comSettings.split(",");
		if( ss.length > 0)
			bean.setBaudRate(Numtool.parseInt(ss[0], 9600));
		// "o" and "e" are matched ignoring case; anything else, including "n", means no parity.
		if( ss.length > 1 ){
			// 1:奇校验 2:偶校验 0:无校验
			if( "o".equalsIgnoreCase(ss[1]) )
				bean.setParity(1);
			else if( "e".equalsIgnoreCase(ss[1]) )
				bean.setParity(2);
			else
				bean.setParity(0);
		}
		if( ss.length > 2 )
			bean.setDataBits(Numtool.parseInt(ss[2], 8));
		if( ss.length > 3 )
			bean.setStopBits(Numtool.parseInt(ss[3], 1));
		return bean;
	}
	
	/**
	 * 根据信号文件bca_down_signal.txt判断BCA的进程是否应该下线了。
	 * @return 如果是，就返回true；否则就返回false。
	 */
	public static boolean isBcaSysShutdownSignal(){
		// Reads the file from the working directory. A missing or unreadable file gives null, and
		// therefore false. Only the first four characters go to Numtool.parseBoolean, so a file
		// starting with "true" is read as "true".
		Ret ret = new Ret();
		String s = Filetool.silenceReadTextFile("bca_down_signal.txt", ret);
		if( s != null ) {
			s = Stringtool.leftSubstr(s, 4);
			return Numtool.parseBoolean(s);
		}
		return false;
	}
	
	/** 获取环境属性时不复制的subject域。 */
	final static String[] FLOW_CONNECTION_KEEP_FIELD = new String[]{
		"subjectCode", "subjectFunc", "subjectTemplateId", "subjectName",
		"subjectTemplateId", "agentID", "subjectLabel", "queueGroup",
		"rtpropLeading", "helpInfo", "note"
	};
	/**
	 * 获取一个环境变量Property对象，它保存了subject对象的public域的值。
	 * @param subj 执行输出或输入的subject对象
	 * @param objName 属性名的前缀。
	 */
	public static WfProperties getEnvPropertiesFromSubj(AbstractRuntimeFlow.AbstractSubject subj, String objName){
		// Copies every public field whose name is not in FLOW_CONNECTION_KEEP_FIELD under the key
		// objName + "." + field name. For example, objName "in" and field "price" give "in.price".
		// Fields that fail to read are skipped.
		WfProperties p = new WfProperties();
		// 利用java的反射机制访问到该项目的所有属性，放到新对象。
		for(Field f:subj.getClass().getFields()){
			if( Arraytool.isArrayContainsObj(FLOW_CONNECTION_KEEP_FIELD, f.getName()) ) continue;
			try {
				p.setProp(objName+'.'+f.getName(), f.get(subj));
			} catch (Exception ex) {
			}
		}
		return p;
	}
	
	/**
	 * 清除RuntimeFlow中的特定条件成员变量。目前为空实现。
	 * @param obj 欲被清除的指定对象。
	 * @param c 清除方式。
	 */
	public static void clearObjFieldsInRuntimeFlow(Object obj, char c){
		
	}
	
	/**
	 * 根据授权等级获取其对应的权值。
	 * @param auth 授权等级
	 * @return 对应的权值。
	 */
	public static int getBcaAuthWeight(BcaConst.BcaAuthLevel auth){
		// write and debug share weight 3, so either level passes a check that needs the other.
		switch(auth){
		case noAuth: return 0;
		case list  : return 1;
		case read  : return 2;
		case write : return 3;
		case debug : return 3;
		case full  : return 4;
		}
		// Reached only for levels the switch does not list; they count as no authority.
		return 0;
	}
	
	/**
	 * 得出用户的授权是否满足目标授权级别。
	 * @param userAuthText 用户的授权, String字符串。
	 * @param targetAuth
	 * @return 用户权值不低于目标权值时为true。否则为false。
	 */
	public static boolean isBcaAuthEnabled(String userAuthText, BcaConst.BcaAuthLevel targetAuth){
		// For example, "read" against write compares 2 with 3 and gives false. Text that cannot be
		// parsed becomes noAuth (0), which only passes a noAuth target.
		BcaConst.BcaAuthLevel userAuth = parseBcaAuthLevel(userAuthText);
		return getBcaAuthWeight(userAuth) >= getBcaAuthWeight(targetAuth);
	}
	
	/**
	 * 解析得出授权等级。
	 * @param levelName 等级的名字字符串。
	 * @return 解析好的bca授权等级。如果解析失败就为noAuth。
	 */
	public static BcaConst.BcaAuthLevel parseBcaAuthLevel(String levelName){
		try {
			// valueOf is case-sensitive, and null text throws. Both failures are logged and give
			// noAuth.
			return BcaConst.BcaAuthLevel.valueOf(levelName);
		} catch(Exception ex) {
			log.error(String.format("parseBcaAuthLevel(%s):%s", levelName, ex.toString()), ex );
			return BcaConst.BcaAuthLevel.noAuth;
		}
	}
	
	/**
	 * 生成所授权员工的JSON字符串。
	 * @param userids 员工用逗号分开的编号。
	 * @return 授权员工的JSON文本描述串。
	 */
	public static String getWfAuthJsonStr_byUserIds(String userids){
		// Ids are trimmed and empty pieces skipped, so " 12, ,34 " adds users "12" and "34".
		AuthedPositionData authData = new AuthedPositionData();
		String[]ss = userids.split(",");
		for( String s : ss ) {
			s = s.trim();
			if( !s.isEmpty() ) authData.addAuthedUser(s);
		}
		return authData.toJsonStr();
	}
	
	/**
	 * 生成所选择部门的JSON字符串。
	 * @param orgStr 部门用逗号分开的编号。
	 * @return 授权部门的JSON文本描述串。
	 */
	public static String getWfOrgJsonStr_byDepIds(String orgStr){
		// Department ids get the same trimming and empty-piece rule as getWfAuthJsonStr_byUserIds.
		AuthedOrgData authData = new AuthedOrgData();
		String[]ss = orgStr.split(",");
		for( String s : ss ) {
			s = s.trim();
			if( !s.isEmpty() ) authData.addAuthedDep(s);
		}
		return authData.toJsonStr();
	}
	
	/**
	 * 获取指定流程任务轨迹的JSON字符串。
	 * @param mtrail
	 * @return
	 */
	public static String getMTrailJsonStr(MOrderTrail mtrail){
		// Null gives "". "morder" holds the JSON text from getMOrder_jsonStr, and "steps" holds
		// only the number of steps.
		if( mtrail == null) return "";
		JSONObject json = new JSONObject();
		json.put("morder", getMOrder_jsonStr(mtrail.getPojo()));
		json.put("steps", mtrail.getSteps().size());
		return json.toString();
	}
	
	/**
	 * 获取指定流程任务的JSON字符串。
	 * @param morder
	 * @return
	 */
	public static String getMOrder_jsonStr(WfmMorder morder){
		// Null gives ""; otherwise each getter's value is stored under its field name.
		if( morder == null) return "";
		JSONObject json = new JSONObject();
		json.put("mserial", morder.getMserial());
		json.put("flowId", morder.getFlowId());
		json.put("createTime", morder.getCreateTime());
		json.put("morderName", morder.getMorderName());
		json.put("creatorLoginId", morder.getCreatorLoginId());
		json.put("paraText", morder.getParaText());
		json.put("maxExecTimeLen", morder.getMaxExecTimeLen());
		json.put("morderState", morder.getMorderState());
		json.put("closeTime", morder.getCloseTime());
		return json.toString();
	}
	
	/**
	 * 获取指定工作项的JSON字符串。
	 * @param mitem
	 * @return
	 */
	public static String getWorkItem_jsonStr(WfmWorkItem mitem){
		// Null gives ""; otherwise each getter's value is stored under its field name.
		if( mitem == null) return "";
		JSONObject json = new JSONObject();
		json.put("mworkItemId", mitem.getMworkItemId());
		json.put("instId", mitem.getInstId());
		json.put("mserial", mitem.getMserial());
		json.put("urgeLevel", mitem.getUrgeLevel());
		json.put("taskArriveTime", mitem.getTaskArriveTime());
		json.put("taskSeizeTime", mitem.getTaskSeizeTime());
		json.put("taskCommitTime", mitem.getTaskCommitTime());
		json.put("execLoginId", mitem.getExecLoginId());
		json.put("maxWorkTime", mitem.getMaxWorkTime());
		json.put("dutyId", mitem.getDutyId());
		json.put("mworkState", mitem.getMworkState());
		json.put("agentIp", mitem.getAgentIp());
		json.put("rdSaveTime", mitem.getRdSaveTime());
		json.put("flowName", mitem.getFlowName());
		json.put("nodeName", mitem.getNodeName());
		return json.toString();
	}
	
	/**
	 * 获取节点信息的描述字符串。
	 * @param ninfo
	 * @return
	 */
	public static String getNInfoStr(NInfo ninfo){
		// A null node info gives ""; otherwise sum_in supplies the text.
		return (ninfo==null?"":ninfo.sum_in());
	}
	
}
