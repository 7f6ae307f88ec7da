/*
 * Builds a qualified SQL name for a database object by filling a Velocity template with catalog,
 * schema and object name. It then collapses doubled dots and drops leading ones, so blank parts
 * leave no stray separators. The pattern comes from the setter or, while unset, a
 * catalog.schema.name default. The compiled template and the error buffer are instance state
 * reused across calls.
 */
package com.dormelio.service.meta.dialect;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class GeneralMetaTool implements Serializable {
    private static final long serialVersionUID = 20090527;

    public static Log log = LogFactory.getLog();
    StringBuffer errInfo = new StringBuffer();
    private String wholeSqlNamePattern = null;/* template variables: schema, catalog, dbObjName */
    /**
     * Compiled from the pattern on the first getDbObjectWholeSqlName call and reused afterwards;
     * being transient, it is rebuilt after deserialization.
     */
    private transient Template wholeObject_template = null;
    private static final Pattern ppPattern = Pattern.compile("..", Pattern.LITERAL);
    public String getDbObjectWholeSqlName ( String schema, String catalog, String dbObjName ) {
        // Cleared first, so errInfo holds only this call's template errors.
        errInfo.setLength(0);
        if(wholeObject_template==null) wholeObject_template = Templtool.createVelocityTemplate(getWholeSqlNamePattern(), errInfo);
        assert wholeObject_template!=null;
        schema = Toolfunc.toStringX(schema);
        catalog = Toolfunc.toStringX(catalog);
        VelocityContext context = new VelocityContext();
        context.put("schema", schema);
        context.put("catalog", catalog);
        context.put("dbObjName", dbObjName);
        String s = Templtool.createCodeByTemplate(wholeObject_template, context, errInfo);
        // Run twice because one non-overlapping pass turns "..." into "..", and the second makes
        // it ".". If catalog and schema render empty, the default pattern gives "..T", which
        // becomes ".T" here and "T" after the leading-dot strip below.
        s = ppPattern.matcher(s).replaceAll(Matcher.quoteReplacement("."));
        s = ppPattern.matcher(s).replaceAll(Matcher.quoteReplacement("."));
        s = Stringtool.removeLeadingChars(s, '.');
        s = s.replace("\\.\\.", "\\.");
        return s;
    }
    public String getWholeSqlNamePattern (  ) {
        if(wholeSqlNamePattern==null) {
            // With catalog "C", schema "S" and name "T", this renders "C.S.T".
            String defval = "${catalog}.${schema}.${dbObjName}";
            log.warn("wholeSqlNamePattern is null. return default:<%s>", defval);
            return defval;
        }
        return wholeSqlNamePattern;
    }
    public void setWholeSqlNamePattern ( String wholeSqlNamePattern ) {
        this.wholeSqlNamePattern = wholeSqlNamePattern;
    }


}
