/*
 * Holds the department IDs that have authorized an action, plus an and/or relation between them.
 * The constructor trims the input and parses it at once as JSON: "depid" is a comma-separated ID
 * list and "relation" names the relation. The outcome is kept in parseJsonOK. After that, the list
 * can be edited with addAuthedDep and removeAuthedDep. It can be written out again as JSON through
 * toJsonStr or as XML through asXML. Parsing clears the list first, so each parse replaces the
 * list and does not merge into it.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

public class AuthedOrgData implements Serializable {

    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    // 原始的授權字串
    private String authStr;
    // relation_and_or == Const.AndOrRelation.and 表示必須全部符合所有條件,
    // relation_and_or == Const.AndOrRelation.or 表示符合所有條件當中的任一筆。
    private Const.AndOrRelation relation_and_or = Const.AndOrRelation.and;
    // 目前這個動作已經被那些departmentID的人授權。
    private List<String> depList = new ArrayList<String>();

    /**
     * False only when a non-empty input could not be turned into a JSON object; a null or empty
     * input counts as success and leaves the list empty.
     */
    private boolean parseJsonOK = true;

    public AuthedOrgData() {
        // Delegating with "" gives a fresh object with no departments, relation and, and
        // parseJsonOK true.
        this("");
    }

    public AuthedOrgData(String authStr) {
        if (authStr == null)
            log.warn("input authStr is null. cannot parse the positions and loginIDs.");
        // Null is stored as "", so parseOrgString takes its empty-input path instead of failing.
        this.authStr = authStr == null ? "" : authStr.trim();
        parseJsonOK = parseOrgString();
    }

    /**
     * Returns the live list, so changes the caller makes show up in this object.
     */
    public List<String> getDepList() {
        return depList;
    }

    public void setRelation(Const.AndOrRelation relation_and_or) {
        this.relation_and_or = relation_and_or;
    }

    public Const.AndOrRelation getRelation() {
        return this.relation_and_or;
    }

    public void setRelation(String s) {
        this.relation_and_or = Const.getAndOrRelation(s);
    }

    public void clear() {
        this.depList.clear();
    }

    public boolean parseOrgString() {
        // Clearing first stops repeated calls from piling up entries from earlier parses.
        this.clear();
        if (authStr == null || authStr.length() == 0)
            return true;

        JSONObject json = Toolfunc.jsonFromObject(authStr);
        if (json == null)
            return false;

        String depid = json.getString("depid");
        // Example: depid " D1, ,D2 " splits into " D1", " " and "D2 "; trimming and skipping
        // blanks leaves [D1, D2]. Duplicates are kept here, unlike in addAuthedDep.
        String[] tt = depid.split(",");
        for (String s : tt) {
            s = s.trim();
            if (s.isEmpty())
                continue;
            depList.add(s);
        }

        setRelation(json.getString("relation"));

        return true;
    }

    public void addAuthedDep(String posID) {
        if (posID == null || posID.isEmpty())
            return;
        // Null or empty IDs are ignored, and an ID already present is not added twice.
        if (!depList.contains(posID))
            depList.add(posID);
    }

    public boolean removeAuthedDep(String posID) {
        // Removes the first matching entry and returns false if the ID was not present.
        return depList.remove(posID);
    }

    public String asXML() {
        WfDom dom = new WfDom();
        dom.createNewDocument();
        // The XML reuses the AuthPositionData root and the positionList/pos element names, so each
        // department ID is written as a positionID attribute.
        Element root = dom.getDocument().addElement("AuthPositionData");
        root.addAttribute("relation_and_or", this.relation_and_or.toString());

        Element ePos = root.addElement("positionList");
        for (String posID : this.depList) {
            Element e = ePos.addElement("pos");
            e.addAttribute("positionID", posID);
        }

        return dom.asXML(true);
    }

    public boolean isEmpty() {
        return this.depList.isEmpty();
    }

    public boolean containsDepartId(String positionID) {
        return depList.contains(positionID);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("relation", relation_and_or).append("positionList", depList)
                .toString();
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        json.put("relation", relation_and_or);
        json.put("depid", Toolfunc.listArray(this.depList, ","));

        return json.toString();
    }

    public boolean isParseJsonOK() {
        return parseJsonOK;
    }

}
