/*
 * Serializable value holding an instance id and a subject id, both final and set at construction.
 */
package com.dormelio.bwe;

import java.io.Serializable;

public class		WfSubjectUniqueId
	implements	Serializable
{
	private static final long serialVersionUID = 20090527;
	
	public WfSubjectUniqueId(int instanceId, int subjectId) {
		this.instanceId = instanceId;
		this.subjectId = subjectId;
	}
	
	public final int 
		instanceId
		,subjectId
	;
}
