/*
 * Compiles generated Java sources in the current JVM through javac's Main.compile and hands
 * success plus compiler text back to the caller. makeFlowClass drives a whole flow build: it can
 * raise the save serial, then generates the flow script, saves it and compiles it into
 * ./flowclasses/flow/classes, and it restores the original serial on every exit path. compile is
 * the general form; it reports through a Ret and uses getMakeErrorText to describe the exit code.
 * Static tables map the source kinds flow, de and po to their source and class directories, and
 * fall back to the flow directories for unknown kinds. A fair ReentrantLock is exposed through
 * getMakeLocker; the compile methods here do not acquire it themselves.
 */
package com.dormelio.bstudio;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sun.tools.javac.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Maketool {
static Log log=LogFactory.getLog();
final static PubConfig pubcfg=PubConfig.getConfig();


	/**
	 * 获取编译用的锁。
	 * @return 编译锁
	 */
	public static ReentrantLock getMakeLocker() {
		return makeLocker;
	}


	/**
	 * 编译用的公平独占锁。
	 */
	static final private ReentrantLock makeLocker = new ReentrantLock(true);


	/**
	 * 保存当前流程版本为流程类。
	 * @param flowVerBuild  流程版本设计对象。不能为空。
	 * @param makeNextSerial true-此次保存，保存到流程的serial+1中，不会覆盖原有的流程编译文件。false-此次保存，保存到流程的serial中。
	 * @param errInfo 编译信息返回。不能为空。
	 * @param cancelFlag 中断操作标记。不能为空。
	 * @return true-编译成功；false-编译出错，需要看错误信息了解原因。
	 */
	static public boolean makeFlowClass(WfFlowBuildRt flowVerBuild,boolean makeNextSerial,StringBuffer errInfo,boolean[] cancelFlag){
		// Kept so that every return path can put the serial back, because the raised serial lasts
		// only for this build.
		int originalSerial=flowVerBuild.getSaveSerial();
		if(makeNextSerial){
			// Example: a saved serial of 5 builds into serial 6, which leaves the files for serial
			// 5 untouched.
			flowVerBuild.getPojo().setSaveSerial(flowVerBuild.getSaveSerial()+1);
		}
		// Re-run after each serial change, both here and on every restore, so the node's
		// properties match the serial in effect.
		flowVerBuild.getFlowNode().setBasicProperties();
		// A non-null result from createFlowScript means generation failed; the message added to
		// errInfo points the reader to the log.
		if(flowVerBuild.createFlowScript()!=null){
			errInfo.append("createFlowScript flowVerBuild: "+flowVerBuild.getFlowId()+", "+flowVerBuild.getSaveSerial()+" failed. Please look up the log.");
			log.error(errInfo.toString());
			flowVerBuild.getPojo().setSaveSerial(originalSerial);
			flowVerBuild.getFlowNode().setBasicProperties();			
			return false;
		}
		if(!flowVerBuild.saveFlowScriptToFile().isRetSuccess()){
			flowVerBuild.getPojo().setSaveSerial(originalSerial);
			flowVerBuild.getFlowNode().setBasicProperties();			
			return false;
		}
		// Cleared so that errInfo ends up holding only the compiler's output.
		errInfo.setLength(0);		
		String expDir="./flowclasses/flow/classes";
		String cp=PubConfig.getConfig().getFlowCompileClassPaths();
		String[] args = new String[] { 
				 "-classpath" 	// JVM 寻找类的路径
				,cp
				,"-d"					// 输出到哪个文件夹
				,expDir	
				,flowVerBuild.getFlowScriptFileName()
			    };
		Filetool.isDirExist(expDir, true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 保存编译返回信息
		PrintWriter out = new PrintWriter(baos, true);
		// The joined command text is only logged; javac receives the args array.
		String s="javac ";
		for(int i=0;i<args.length;i++){
			s+=args[i]+" ";
		}
		log.info(s+"\n....................");
		// Runs javac in the current JVM; diagnostics are written to out, and status 0 means
		// success.
		int status = Main.compile(args, out); // 开始编译
		out.flush();
		errInfo.append(baos.toString());
		// Codes 1 to 4 and any other non-zero status only change the log text; each one falls
		// through to restore the serial and return false.
		switch(status){
		case 0:	//OK
			log.info("build "+flowVerBuild.getFlowScriptFileName()+" ok."+baos.toString());
			flowVerBuild.getPojo().setSaveSerial(originalSerial);
			flowVerBuild.getFlowNode().setBasicProperties();
			return true;
		case 1:		//EXIT_ERROR
			log.error("build error(EXIT_ERROR):"+baos.toString());
			break;
		case 2:		//EXIT_CMDERR
			log.error("build error(EXIT_CMDERR):"+baos.toString());
			break;
		case 3:		//EXIT_SYSERR
			log.error("build error(EXIT_SYSERR):"+baos.toString());
			break;
		case 4:		//EXIT_ABNORMAL  
			log.error("build error(EXIT_ABNORMAL):"+baos.toString());
			break;
		default:	//unknown
			log.error("build error(unknown "+status+"):"+baos.toString());
			break;
		}
		flowVerBuild.getPojo().setSaveSerial(originalSerial);
		flowVerBuild.getFlowNode().setBasicProperties();
		return false;
	}


	/**
	 * 编译BanXml代码。
	 * 原理：
	 * 1、利用缺省的java compiler来执行编译；
	 * 2、编译方式主要使用命令行的方式执行，通过args和PrintWriter。
	 * @param fileName java源文件
	 * @param cp Banxml源所在的classpath。
	 * @param expDir 编译后的class文件放到该目录下.
	 * @param ret 编译结果及信息返回。不能为空。
	 * @return true-编译成功；false-编译出错，需要看错误信息了解原因。
	 */
	static public boolean compile(String fileName,String cp,String expDir,Ret ret){
		// Cleared first so that ret's info carries only this compilation's result.
		ret.getInfo().setLength(0);
		String[] args = new String[] { 
				 "-classpath" 	// JVM 寻找类的路径
				,cp
				,"-d"					// 输出到哪个文件夹
				,expDir	
				,fileName
			    };
		Filetool.isDirExist(expDir, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 保存编译返回信息
		PrintWriter out = new PrintWriter(baos, true);
		String s="javac ";
		for(int i=0;i<args.length;i++){
			s+=args[i]+" ";
		}
		log.info(s+"\n....................");
		int status = Main.compile(args, out); // 开始编译
		out.flush();
		// Any non-zero status sets retVal to -1 and is described by getMakeErrorText.
		switch(status){
		case 0:	//OK
			ret.setRetVal(0);
			ret.getInfo().append(String.format("compile <%s> ok: %s",fileName,baos.toString()));
			log.info(ret.getInfoString());
			return true;
		default:	//unknown
			ret.setRetVal(-1);
			ret.getInfo().append(String.format("compile <%s> error: %s : %s",fileName,getMakeErrorText(status),baos.toString()));
			log.error(ret.getInfoString());
			break;
		}
		return false;
	}

	/**
	 * Exit-code descriptions; getMakeErrorText(2) with no entry for 2 gives "error code <2> :
	 * unknown".
	 */
	final static Map<Integer,String> MAKE_ERROR_TEXT=new HashMap<>();
	final static String getMakeErrorText(int exitCode){
		String s=MAKE_ERROR_TEXT.get(exitCode);
		return String.format("error code <%d> : %s",exitCode,s==null?"unknown":s);
	}

/** 以下内容是写死的。 */


	/**
	 * 各类源代码文件的路径。
	 */
	final static Map<String,String> SOURCE_DIRS=new HashMap<String,String>();
	/**
	 * 各类源代码编译文件的路径。
	 */
	final static Map<String,String> CLASS_DIRS=new HashMap<String,String>();
	static {
		SOURCE_DIRS.put("flow", "./flowclasses/flow/src");
		CLASS_DIRS.put("flow", "./flowclasses/flow/classes");
		SOURCE_DIRS.put("de", "./flowclasses/de/src");
		CLASS_DIRS.put("de", "./flowclasses/de/classes");
		SOURCE_DIRS.put("po", "./flowclasses/po/src");
		CLASS_DIRS.put("po", "./flowclasses/po/classes");
	}

	/**
	 * 获取指定源码文件的路径。
	 * @param sourceType 源码文件分类标示
	 * @return 源码路径，未找到时返回flow的源码路径
	 */
	static public String getSourceDir(String sourceType){
		// An unknown kind, e.g. "xyz", gets the flow source directory plus a warning.
		String dir=SOURCE_DIRS.get(sourceType);
		if(dir==null){
			log.warn("Source Dir on <%s> not found.", sourceType);
			dir="./flowclasses/flow/src";
		}
		return dir;
	}
	/**
	 * 获取指定源码文件编译后的class的路径。
	 * @param sourceType 源码文件分类标示
	 * @return class路径，未找到时返回flow的class路径
	 */
	static public String getClassDir(String sourceType){
		String dir=CLASS_DIRS.get(sourceType);
		if(dir==null){
			log.warn("Class dir on <%s> not found.", sourceType);
			dir="./flowclasses/flow/classes";
		}
		return dir;
	}
}
