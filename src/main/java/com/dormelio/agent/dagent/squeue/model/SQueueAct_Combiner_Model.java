/*
 * Keeps the named target variables of a string combiner, each holding its patterns, in a map
 * sorted by name. Variables are added by createNewVar, looked up, listed or removed by name, and
 * printAllTemplates renders every one on its own line. The set of used subject variable names is
 * exposed live for callers to fill.
 */
package com.dormelio.agent.dagent.squeue.model;

import com.dormelio.api.pub.Ret;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SQueueAct_Combiner_Model implements Serializable {

    private static final long serialVersionUID = 20090527L;

    private final Map<String, StringCombinerBean> targetVars = new TreeMap<String, StringCombinerBean>();
    private final Set<String> usedSubjVars = new HashSet<String>();

    /**
     * Only checks that the name is non-empty, not the "tvar_" prefix, so any existing key can be
     * removed.
     */
    public Ret deleteTargetVar(String tvarName) {
        if (tvarName == null || tvarName.isEmpty()) {
            return Ret.getFailureRet("命名不符合要求");
        }
        StringCombinerBean v = targetVars.remove(tvarName);
        if (v == null) {
            return Ret.getFailureRet("属性不存在");
        }
        return Ret.getSuccessRet();
    }

    public Ret createNewVar(String tvarName) {
        // "tvar_" is five characters, so the length check demands at least one more: "tvar_"
        // fails, "tvar_a" passes.
        if (tvarName == null || tvarName.length() < 6 || !tvarName.startsWith("tvar_")) {
            return Ret.getFailureRet("命名不符合要求");
        }
        // Duplicates are refused rather than replaced, so an existing variable's patterns are
        // never silently reset.
        if (targetVars.containsKey(tvarName)) {
            return Ret.getFailureRet("属性名不可以重复");
        }
        StringCombinerBean v = new StringCombinerBean(tvarName);
        targetVars.put(tvarName, v);
        return Ret.getSuccessRet();
    }

    public StringCombinerBean getTargetVar(String tvarName) {
        return targetVars.get(tvarName);
    }

    public List<String> listTargetVars() {
        // Returns a new list in the map's ascending name order, so changing it does not touch the
        // variables.
        return new ArrayList<>(targetVars.keySet());
    }

    /**
     * Hands out the live set; callers add or remove names directly on the model's state.
     */
    public Set<String> getUsedSubjVars() {
        return usedSubjVars;
    }

    public Map<String, StringCombinerBean> getTargetVars() {
        return targetVars;
    }

    public String printAllTemplates() {
        StringBuilder sb = new StringBuilder();
        for (StringCombinerBean bean : targetVars.values()) {
            // One line per variable in name order, in the form name: <global>,<group row
            // pattern>,<group row text>,<row pattern>.
            sb.append(String.format("%s: <%s>,<%s>,<%s>,<%s>\n", bean.getTvarName(),
                    bean.getGlobalPattern(), bean.getGrpRowPattern(),
                    bean.getGrpRowText(), bean.getRowPattern()));
        }
        return sb.toString();
    }

}
