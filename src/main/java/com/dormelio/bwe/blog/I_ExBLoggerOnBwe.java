package com.dormelio.bwe.blog;

/**
 * 
 * 针对项目定制的日志记录回调接口<br/>
 * 
 */
public interface I_ExBLoggerOnBwe {
	/**
	 * 返回全部要注册的 RtData子类、 PoMetaData子类<br/>
	 */
	Class[] getPersistClasses();
	/**
	 * Receives the logger; the other methods are lifecycle callbacks keyed by path id or instance
	 * id.
	 */
	void setBweLogger(AbstractBusinessLogger bweLogger);
	void onStart() ;
	void onStop();
	/**
	 * 通常用于创建创建自定义的运行时数据
	 * @param origPathId
	 */
	void onOrigRuntimePathCreating(int origPathId) ;
	/**
	 * 通常用于删除自定义运行时数据
	 * @param origPathId
	 */
	void onOrigRuntimePathEnd(int origPathId);
	void onInstanceStart(int instId) ;
	void onInstanceEnd(int instId) ; 
}
