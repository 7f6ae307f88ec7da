/*
 * Ordered list of field, type and value triples that builds an equality-only HQL criteria fragment
 * and binds its values. getCriteria and setQueryParameters walk the same list in the same order,
 * so the n-th "?" written always receives the n-th pair's value. getParameters hands out the live
 * list, so changes made through it affect both methods.
 */
package com.dormelio.pub.db;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.type.Type;

public class HqlFieldValuePairList implements Serializable {

    private static final long serialVersionUID = 20090527L;
    public static Log log = LogFactory.getLog();
    private final List<HqlFieldValuePair> parameters = new ArrayList<>();
    static final String AND = " and ";

    public void clear() {
        this.parameters.clear();
    }

    public HqlFieldValuePair getParameter(int i) {
        return this.parameters.get(i);
    }

    public void setParameter(int i, HqlFieldValuePair p) {
        this.parameters.set(i, p);
    }

    public void addParameter(HqlFieldValuePair p) {
        this.parameters.add(p);
    }

    public void addParameter(final String varName, final Type type, final Object val) {
        HqlFieldValuePair p = new HqlFieldValuePair(varName, type, val);
        this.parameters.add(p);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<HqlFieldValuePair> getParameters() {
        return parameters;
    }

    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    /**
     *
     * @param poAlias pojo alias
     * @return 如：a.shh_mcht_cd=?
     */
    public String getCriteria(String poAlias) {
        // Example with alias "a" and pairs x and y: "a.x=? and a.y=? and " is built, then the
        // trailing " and " is cut, giving "a.x=? and a.y=?". An empty alias leaves the field names
        // unprefixed.
        StringBuffer sb = new StringBuffer();
        for (HqlFieldValuePair p : parameters) {
            if (poAlias.length() != 0) {
                sb.append(poAlias).append('.');
            }
            sb.append(p.getVarName()).append("=?").append(AND);
        }
        Stringtool.reduceLength(sb, AND.length());
        return sb.toString();
    }

    public boolean setQueryParameters(org.hibernate.Query qry) {
        try {
            int i = 0;
            for (HqlFieldValuePair p : parameters) {
                // Positional indexes start at 0, matching the order of the "?" markers from
                // getCriteria; if one set fails, the pairs bound before it stay set and false is
                // returned after logging.
                qry.setParameter(i++, p.getVal(), p.getType());
            }
            return true;
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("size", parameters.size())
                .append("parameters", parameters)
                .toString();
    }
}
