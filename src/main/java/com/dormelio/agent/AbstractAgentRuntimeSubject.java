/*
 * Base for the subject an agent activity works on: it holds the subject and template ids and
 * whether the subject has its own thread, and subclasses handle each activity in processActivity,
 * which must commit it.
 */
package com.dormelio.agent;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public abstract class AbstractAgentRuntimeSubject {
  
  /**
   * One static log shared by every subject, unlike the activity's per-route prefixed log.
   */
  public static Log log = LogFactory.getLog();
  
  /**
   * 对应于agentInstance的instanceId。
   */
  protected int subjectId;
  
  /**
   * 即在wf版本的节点上的localAgentInitParam
   */
  protected String subjectTemplateId;
  
  /**
   * 标记该主体是否拥有独立线程。
   */
  private final boolean independentThreadFlag;
  
  /**
   * DB读取时的错误信息返回。
   */
  protected StringBuffer errInfo = new StringBuffer();

  /**
   * @param subjectId 即配置在物流图上的<subjectId>值。对应于agentInstance的instanceId。
   * @param subjectTemplateId 即在wf版本的节点上的localAgentInitParam
   * @param independentThreadFlag 标记拥有独立线程的主体对象.
   */
  public AbstractAgentRuntimeSubject(int subjectId, String subjectTemplateId, boolean independentThreadFlag) {
    this.subjectId = subjectId;
    this.subjectTemplateId = subjectTemplateId;
    this.independentThreadFlag = independentThreadFlag;
    
    // These asserts run only when assertions are enabled; otherwise a zero subjectId or a null
    // template id is accepted.
    assert(subjectId != 0);
    assert(subjectTemplateId != null);
  }
  
  

  public int getSubjectId() {
    return subjectId;
  }

  public String getSubjectTemplateId() {
    return subjectTemplateId;
  }

  public boolean isIndependentThreadFlag() {
    return independentThreadFlag;
  }

  /**
   * 子类需要实现本方法。<br>
   * <ol><li>在本函数中，要调用activity.commitMe(),
   *     </li>
   * </ol>
   * @param activity
   */
  public abstract void processActivity(AbstractAgentRuntimeActivity activity);
}
