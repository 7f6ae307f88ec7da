package com.dormelio.agent.dagent.td.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/*
 * 任务查询动作
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TdAct_Query_Model 
{
}
