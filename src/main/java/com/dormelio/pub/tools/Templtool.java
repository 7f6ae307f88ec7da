/*
 * Renders text from Apache Velocity templates using one shared engine, initialized in the static
 * block. createVelocityTemplate turns template text into a Template, a variable map is copied into
 * a VelocityContext, and merge produces the output string; putVelocityEnvArg prepares that map.
 * Errors are appended to the caller's errInfo buffer and logged, and the methods then return null.
 * loadContentSaves and getRoutePortType are separate helpers for loading stored template texts and
 * for parsing a route port type.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.templ.pub.TRoutePortType;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.Hibernate;

public class Templtool {
	static Log log = LogFactory.getLog();
	final static VelocityEngine ve = new VelocityEngine();
	
	final static String tempFileName="_temp_template.vm";  //call createVelocityTemplate must without error, or the temp file will unrelease!
	   
	static
	{
	     try
	     {
	         // If init throws, the error is only logged and the class still loads.
	         ve.init();
	     }
	     catch(Exception ex)
		 {
		   StringBuilder errInfo = new StringBuilder();
		   errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
		   log.error(errInfo.toString());
		 }
	}


	public static String getExpr_UpperLeading(String argName, boolean includeDollar)
	{
		// For argName "name" this gives "name_UpperLeading", or "${name_UpperLeading}" when
		// includeDollar is set.
		String s = argName + "_UpperLeading";
		if(includeDollar)
		{
			return "${" + s + "}";
		}
		else
		{
			return s;
		}
		
}
	
	/**
	 * Put value into velocity env, if varName need a upperleading additionally, do it!
	 * @param varName <Without $!>
	 */
	public static void putVelocityEnvArg(TlTemplateReg templ, String varName, Object value, Map<String, Object> env)
	{
		// The raw value is always stored. The extra entry is added only when the template
		// registers varName as a bean property.
		env.put(varName, value);
		TlArgsReg arg = templ.getArgs().get(varName);
		if(arg == null)
			return;
		if(arg.isIsBeanProperty())
		{
			// The key is built from arg.getArgName(), not from varName. It holds the value's text
			// with its leading character case changed to upper, so a template can refer to
			// ${name_UpperLeading}.
			String upperLeading_Text = Stringtool.changeLeadingCharCase(value.toString(), Stringtool.TargetCase.UpperCase, 1);
			String expr = getExpr_UpperLeading(arg.getArgName(), false);
			env.put(expr, upperLeading_Text);
		}
	}
	
	
	
	public static String createCodeByTemplate(String template, Map<String, Object>env, StringBuffer errInfo)
	{  
	  Template t = createVelocityTemplate(template, errInfo);
	  if(t == null)
	  {
		  return null;
	  }
	  else
	  {
		  return createCodeByTemplate(t, env, errInfo);
	  }
	}
	
	
	public static Template createVelocityTemplate(String templateText,  StringBuffer errInfo)
	{  
	  try
	  {  	
		  
		  // The temp file name is fixed, so this lock stops concurrent callers from overwriting
		  // each other's text between the save and the load.
		  synchronized(tempFileName)
		  {
		      Template t = null;
			  StringBuffer temp = new StringBuffer();
			  Filetool.saveStringToTextFile(tempFileName, templateText);
			
			  // Velocity parses the file just written, using SGlobal.fileEncoding, so the file can
			  // be deleted once the Template exists.
			  t = ve.getTemplate(tempFileName, SGlobal.fileEncoding);
			  Filetool.deleteFile(tempFileName);
			
			  return t;
		  }
	  }
	  catch(Exception ex)
	  {
		 errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
		 log.error(errInfo.toString());
		 // errInfo collects messages; the newline separates this entry from later ones.
		 errInfo.append("\n");
	  }
	  
	  return null;
	}
	
		
	public static String createCodeByTemplate(Template t, Map<String, Object>env, StringBuffer errInfo)
	{  
		if(t == null)
		{
			return null;
		}
		
		VelocityContext context = new VelocityContext();
		// Each map entry is copied into a fresh context, so later changes to the map do not reach
		// the template.
		for(Map.Entry<String, Object> e : env.entrySet())
		{
			context.put(e.getKey(), e.getValue());
		}
		
		return createCodeByTemplate(t, context, errInfo);
	}
	
	
	public static String createCodeByTemplateFile(String templateFileName, Map<String, Object>env, StringBuffer errInfo)
	{  
	  Template t = null;
	  try
	  {  	
		  // The name is resolved by the engine's own resource loading, not by Filetool.
		  t = ve.getTemplate(templateFileName, SGlobal.fileEncoding);
		  return createCodeByTemplate(t, env, errInfo);		  
	  }
	  catch(Exception ex)
	  {
		 errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
		 log.error(errInfo.toString());
		 errInfo.append("\n");
	  }
	  
	  return null;
	}
	
	
	public static String createCodeByTemplate(Template t, VelocityContext context, StringBuffer errInfo)
	{  	  
		if(t == null)
		{
			return null;
		}
		
	  StringWriter writer = new StringWriter();
	
	  try
	  {		  
	      t.merge( context, writer);

	      String s = writer.toString(); 
	      writer.close();
	      return s;
	  }
	  catch(Exception ex)
	  {
		  errInfo.append(ex.getClass().getName()).append(" : ").append(ex.toString());
		  log.error(errInfo.toString());
	  }
	  
	  try
	  {
		  // This is reached only after a merge failure; closing a StringWriter has no effect.
		  writer.close();
	  }
	  catch(IOException ex)
	  {
		  ;//ignore
	  }
	  
	  return null;
	}
	
	
	public static TRoutePortType getRoutePortType(String enumStringValue)
	{
		try{
			// An empty value maps to Unknown after an error log.
			if(Stringtool.isStringEmpty(enumStringValue, false))
			{
				log.error("null on %s.valueOf : %s. Forced to : %s", TRoutePortType.class.getSimpleName(),
					enumStringValue, TRoutePortType.Unknown);
				return TRoutePortType.Unknown;
			}
	        // valueOf needs the exact constant name. Any other text throws
	        // IllegalArgumentException, which also maps to Unknown.
	        return TRoutePortType.valueOf(enumStringValue);
		}
		catch(IllegalArgumentException e)
		{
			log.error("IllegalArgumentException on %s.value Of : %s. Forced to : %s \nerror message: %s",
				TRoutePortType.class.getSimpleName(), enumStringValue, TRoutePortType.Unknown, e.getMessage());
			return TRoutePortType.Unknown;
		}
	}
	 
	
	/**
	 * @param t templText must be persist already
	 */
	public static int loadContentSaves(TlTemplateTextReg t, PersistClientApi psApi, int handle)
	{
		// The three placeholders are bound in order: domain id, template id, content id. That is
		// why t must already carry its persisted ids.
		final String hql = String.format("from %s t where t.templDomainId=? and t.templId=? and t.contentId=?",
		TlTemplateTextSave.class.getName());
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.INTEGER, t.getTemplDomainId());
		p.addParameter(Hibernate.INTEGER, t.getTemplId());
		p.addParameter(Hibernate.INTEGER, t.getContentId());
		Ret ret = new Ret();
		List<TlTemplateTextSave> templates = psApi.hqlQuery(handle, hql, p, ret);
		// On success every row goes into t's text saves, keyed by syntax tag id, and the row count
		// is returned. A failed query returns -1 and adds nothing.
		if(ret.isRetSuccess()) {
			for(TlTemplateTextSave save : templates)
				t.getTextSaves().put(save.getSyntaxTagId(), save);
			return templates.size();
		}
		else {
			log.error("hqlQuery: %s", ret.getInfoString());
			return -1;
		}
	}
}
