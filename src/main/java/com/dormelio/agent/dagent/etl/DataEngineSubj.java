/*
 * Runtime subject for the extraction engine: it passes its subject and template ids to the base
 * subject with false as the third argument and refuses to dispatch activities.
 */
package com.dormelio.agent.dagent.etl;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;

/**
 * 抽取引擎主题
 * @Class Name DataEngineSubj
 */
public class DataEngineSubj extends AbstractAgentRuntimeSubject {

	
	//---------------------------------------------------------------------------------	
	/**
	 * 上位构造
	 * @param subjectId 主题Id
	 * @param subjectTemplateId 模板Id
	 */
	public DataEngineSubj(int subjectId, String subjectTemplateId) {
		super(subjectId, subjectTemplateId, false);
	}//DataEngineSubj(,)

	@Override
	public void processActivity(AbstractAgentRuntimeActivity runtimeActivity) {
		// Every call throws, naming the runtime class, so no activity can be processed through
		// this subject.
		throw new UnsupportedOperationException(String.format("processActivity is not supported on %s.", getClass().getSimpleName()));
	}
	
	
}//class---end---
