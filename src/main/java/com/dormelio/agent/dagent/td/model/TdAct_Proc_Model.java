package com.dormelio.agent.dagent.td.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/*
 * 任务动作模型：XML接口schema
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TdAct_Proc_Model 
{
}
