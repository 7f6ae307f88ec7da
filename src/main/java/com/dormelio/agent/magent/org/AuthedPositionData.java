/*
 * Holds the positions and individual login IDs authorized for an action, with an and/or relation
 * between them. The constructor trims its input and parses it as JSON with comma-separated "pid"
 * and "uid" lists and a "relation" field. parseAuthString_old reads an older text form: a "pid:"
 * or "uid:" prefixed list, a bare single position ID, or XML shaped like the output of asXML.
 * parseAuthString and the add methods recompute multiRoleUserMode from the list sizes and the
 * relation. getFinalUserListDatas expands positions and users into LoginData records by using
 * lookup maps the caller supplies.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

public class AuthedPositionData implements Serializable {

    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    // 原始的授權字串
    private String authStr;
    // relation_and_or == Const.AndOrRelation.and 表示必須全部符合所有條件,
    // relation_and_or == Const.AndOrRelation.or 表示符合所有條件當中的任一筆。
    private Const.AndOrRelation relation_and_or = Const.AndOrRelation.and;
    // 目前這個動作已經被那些positionID的人授權。
    private List<String> positionList = new ArrayList<String>();
    // 目前這個動作已經被那些loginID登入的人授權。
    private List<String> userList = new ArrayList<String>();
    /**
     * False only when a non-empty input could not be turned into a JSON object; a null or empty
     * input counts as success with both lists empty.
     */
    private boolean parseJsonOK = true;

    public AuthedPositionData() {
        this("");
    }

    public AuthedPositionData(String authStr) {
        if (authStr == null)
            log.warn("input authStr is null. cannot parse the positions and loginIDs.");
        // Null is stored as "", so parseAuthString takes its empty-input path.
        this.authStr = authStr == null ? "" : authStr.trim();
        parseJsonOK = parseAuthString();
    }

    /**
     * Both list getters return the live lists, so a caller's edits change this object but do not
     * recompute multiRoleUserMode.
     */
    public List<String> getPositionList() {
        return positionList;
    }

    public List<String> getUserList() {
        return userList;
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
        this.positionList.clear();
        this.userList.clear();
    }

    /**
     * 解析授權的角色及人員 (JSON 格式, 欄位 relation, pid, uid)
     */
    public boolean parseAuthString() {
        // Clears both lists so that a reparse replaces their contents and does not append to them.
        clear();
        if (authStr == null || authStr.length() == 0)
            return true;

        JSONObject json = Toolfunc.jsonFromObject(authStr);
        if (json == null)
            return false;

        String pid = json.getString("pid");
        // Each ID is trimmed and blank IDs are skipped. For example, pid "P1,,P2" gives [P1, P2].
        // Duplicates are kept.
        String[] tt = pid.split(",");
        for (String s : tt) {
            s = s.trim();
            if (s.isEmpty())
                continue;
            positionList.add(s);
        }

        String uid = json.getString("uid");
        tt = uid.split(",");
        for (String s : tt) {
            s = s.trim();
            if (s.isEmpty())
                continue;
            userList.add(s);
        }
        // The relation has to be set before analMultiRoleUserMode runs, because that flag depends
        // on it.
        setRelation(json.getString("relation"));

        // Example: one pid and one uid with relation and gives a size of 2, which is greater than
        // 1, so multiRoleUserMode becomes true.
        analMultiRoleUserMode();
        return true;
    }

    /**
     * The constructor uses parseAuthString, not this method. This method also never calls
     * analMultiRoleUserMode, and it stores the trimmed string back into authStr.
     */
    public boolean parseAuthString_old() {
        this.clear();
        if (authStr == null || authStr.length() == 0)
            return true;

        authStr = authStr.trim();
        // Both prefix forms return as soon as their one list is filled, so the relation keeps its
        // current value. For example, "uid:a,b" gives userList [a, b].
        if (authStr.startsWith("pid:")) {
            String authStr0 = authStr.substring(4);
            String[] tt = authStr0.split(",");
            for (String s : tt) {
                s = s.trim();
                if (s.isEmpty())
                    continue;
                positionList.add(s);
            }
            return true;
        }
        if (authStr.startsWith("uid:")) {
            String authStr0 = authStr.substring(4);
            String[] tt = authStr0.split(",");
            for (String s : tt) {
                s = s.trim();
                if (s.isEmpty())
                    continue;
                userList.add(s);
            }
            return true;
        }

        // Input with no prefix and no XML header is taken whole as a single position ID. For
        // example, "P7" gives [P7], and "P7,P8" is not split.
        if (!authStr.startsWith("<?xml")) {
            positionList.add(authStr);
            return true;
        }

        try {
            WfDom dom = new WfDom();
            dom.readFromString(authStr);
            Element root = dom.getDocument().getRootElement();
            if (root == null) {
                log.error("xml root is null parseAuthString failed. xml:" + authStr);
                return false;
            }
            // The relation comes from the root's relation_and_or attribute, which is the attribute
            // asXML writes.
            setRelation(root.attributeValue("relation_and_or"));

            Element ePos = root.element("positionList");
            Iterator it = ePos.elementIterator();
            while (it.hasNext()) {
                Element eposid = (Element) it.next();
                String posID = eposid.attributeValue("positionID");
                // Child elements without a positionID attribute are skipped; the loop over userID
                // below follows the same rule.
                if (posID == null || posID.isEmpty())
                    continue;
                positionList.add(posID);
            }

            Element eUsers = root.element("userList");
            Iterator it1 = eUsers.elementIterator();
            while (it1.hasNext()) {
                Element euserid = (Element) it1.next();
                String userid = euserid.attributeValue("userID");
                if (userid == null || userid.isEmpty())
                    continue;
                userList.add(userid);
            }
            return true;
        } catch (Exception ex) {
            log.warn(ex.getClass().getName() + " when parseAuthString : " + ex.toString());
            return false;
        }

    }

    public void addAuthedPosition(String posID) {
        if (posID == null || posID.isEmpty())
            return;
        // Adding one at a time never creates duplicates. Null or empty IDs return before the flag
        // is recomputed.
        if (!positionList.contains(posID))
            positionList.add(posID);
        analMultiRoleUserMode();
    }

    public void addAuthedUser(String userID) {
        if (userID == null || userID.isEmpty())
            return;
        if (!userList.contains(userID))
            userList.add(userID);
        analMultiRoleUserMode();
    }

    /**
     * The remove methods do not call analMultiRoleUserMode, so isMultiRoleUserMode reflects the
     * lists as of the last add or parse.
     */
    public boolean removeAuthedPosition(String posID) {
        return positionList.remove(posID);
    }

    public boolean removeAuthedUser(String userID) {
        return userList.remove(userID);
    }

    /**
     * Writes the layout that the XML branch of parseAuthString_old reads: a relation_and_or
     * attribute on the root, positionList/pos@positionID, and userList/user@userID.
     */
    public String asXML() {
        WfDom dom = new WfDom();
        dom.createNewDocument();
        Element root = dom.getDocument().addElement("AuthPositionData");
        root.addAttribute("relation_and_or", this.relation_and_or.toString());

        Element ePos = root.addElement("positionList");
        for (String posID : this.positionList) {
            Element e = ePos.addElement("pos");
            e.addAttribute("positionID", posID);
        }

        Element eUsers = root.addElement("userList");
        for (String userID : this.userList) {
            Element e = eUsers.addElement("user");
            e.addAttribute("userID", userID);
        }

        return dom.asXML(true);
    }

    /**
     * True only when there are no positions and no users.
     */
    public boolean isEmpty() {
        return this.positionList.isEmpty() && this.userList.isEmpty();
    }

    /**
     * Merges first the entries of each known position's myLoginUsers, then each directly listed
     * user found in loginBase, into one TreeMap. Repeated keys collapse into one entry, and the
     * later put wins. A missing position is logged; a missing user is skipped without logging.
     */
    public Map<String, LoginData> getFinalUserListDatas(Map loginBase, Map positionBase) {
        Map<String, LoginData> finalUserListDatas = new TreeMap<String, LoginData>();
        for (String posID : this.positionList) {
            PositionData pd = (PositionData) positionBase.get(posID);
            if (pd != null)
                finalUserListDatas.putAll(pd.myLoginUsers);
            else
                log.warn("PositionData not found for " + posID + "");
        }
        for (String userID : this.userList) {
            LoginData ld = (LoginData) loginBase.get(userID);
            if (ld != null)
                finalUserListDatas.put(userID, ld);
        }
        return finalUserListDatas;
    }

    public boolean containsUserID(String userID) {
        return userList.contains(userID);
    }

    public boolean containsPositionID(String positionID) {
        return positionList.contains(positionID);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("relation", relation_and_or).append("positionList", positionList)
                .append("userList", userList).toString();
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        json.put("relation", relation_and_or);
        json.put("pid", Toolfunc.listArray(this.positionList, ","));
        json.put("uid", Toolfunc.listArray(this.userList, ","));

        return json.toString();
    }

    public boolean isParseJsonOK() {
        return parseJsonOK;
    }

    public void addAuthedUserList(String userIds) {
        // Each ID goes through addAuthedUser, which dedupes and recomputes the flag. The final
        // call at the end also covers input that added nothing.
        String[] ss = userIds.split(",");
        for (String s : ss) {
            s = s.trim();
            if (s.isEmpty())
                continue;
            addAuthedUser(s);
        }
        analMultiRoleUserMode();
    }

    /**
     * Package-private and changed only by analMultiRoleUserMode.
     */
    boolean multiRoleUserMode = false;

    public void analMultiRoleUserMode() {
        // Example: two positions with relation and gives true. A single entry gives false whatever
        // the relation. Any count with relation or gives false.
        multiRoleUserMode = positionList.size() + userList.size() > 1
                && Const.AndOrRelation.and == this.relation_and_or;
    }

    public boolean isMultiRoleUserMode() {
        return multiRoleUserMode;
    }

    /**
     * Removes one occurrence of each listed position; the multi-role flag is not recomputed.
     */
    public void removeAuthedPositions(List<String> authedPositions) {
        for (String p : authedPositions) {
            positionList.remove(p);
        }
    }

}
