/*
 * Exposes an ETL element's properties and the edit mode of a named property.
 */
package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.pub.util.WfProperties;

public interface I_EtlProperty {

    WfProperties getProperties();

    EtlConst.EtlPropEditMode getPropEditMode(String string);
}
