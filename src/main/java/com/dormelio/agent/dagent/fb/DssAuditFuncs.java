/*
 * Offers two comparison functions, decimalComp and intComp, each described by its name, parameter
 * list and float return type; listFunctions returns the same array each time.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.pub.util.MethodAttr;

public class DssAuditFuncs implements I_DataCompFuncs {

    MethodAttr[] functions = {
        new MethodAttr("decimalComp", "float f1, float f2", "float"),
        new MethodAttr("intComp", "int i1, int i2", "float")
    };

    @Override
    public MethodAttr[] listFunctions() {
        return functions;
    }
}
