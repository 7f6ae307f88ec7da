/*
 * Converts simple wildcard masks into java.util.regex patterns and tests strings against them.
 * getRegularX or getRegularX2 rewrites a mask by plain text substitution, optionally adding a
 * trailing star first. The compile methods turn the result into Pattern objects, which
 * isStringMatch then applies. getRegularX reads its substitution list from PubConfig, while
 * getRegularX2 uses the fixed static list defined here.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.PubConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Regxtool {
	static Log log = LogFactory.getLog();
	//* Must transfer to .*(0~多个任意字符)，. must transfer to \.(. will represent one non empty char in regular).
	final static List<RegStrTransUnit> regularModelCharactorTransList_static = new ArrayList<RegStrTransUnit>();
    static
    {
	     regularModelCharactorTransList_static.add(new RegStrTransUnit(".", "\\."));
		 regularModelCharactorTransList_static.add(new RegStrTransUnit("*",".*"));
    } 
	
	
	//Use saved<compiled> pattern to check if specified str is be matched.
	public static boolean isStringMatch(String str, List<Pattern> patterns)
	{
		// A null string or pattern list counts as no match rather than an error.
		if((str == null) || (patterns == null))
			return false;
		for(Pattern p:patterns)
		{
			// matches() requires the whole string to fit the pattern, so "abc" passes against
			// "a.*" but fails against "a".
			if(p.matcher(str).matches())
			{
				return true;
			}
		}
		return false;
	}
		
    /*
     * @param regxs 用sepaSymble号分隔的多个正则表达式字符串
     * @param sepaSymble 分隔符
     **/
	public static List<Pattern> compileRegulars(String regxs, String sepaSymble, boolean caseInsensitive, boolean autoPostFixWithStar)
	{
	    List<Pattern> patterns = new ArrayList<Pattern>();
	    // split treats sepaSymble as a regular expression, so a separator such as "|" or "." must
	    // be escaped by the caller.
	    for(String regx : regxs.split(sepaSymble))
	    {
	        // Trimming is done here, before the conversion, because getRegularX must not trim.
	        // Blank pieces are skipped.
	        regx = regx.trim();
	        if(regx.length() == 0)
	        {
	        	continue;
	        }
	        Pattern p = Regxtool.compileRegularX(regx, caseInsensitive, autoPostFixWithStar);
	        // compileRegularX logs each piece that fails and returns null for it, and that piece
	        // is dropped here. The result may therefore be shorter than the piece count, or empty.
	        if(p != null)
	        {
	        	patterns.add(p);
	        }
	    }
	    
	    return patterns;
	}
	

	public static Pattern compileRegularX(String origRegx, boolean caseInsensitive, boolean autoPostFixWithStar) 
	{
		// Returns null when the mask cannot be converted or compiled; the error is logged, not
		// thrown.
		Pattern p = null;
		try{
			String regx = Regxtool.getRegularX(origRegx, autoPostFixWithStar);
			p = Pattern.compile(regx, (caseInsensitive ? Pattern.CASE_INSENSITIVE : 0));
		}
		catch(Exception ex)
		{
		   log.error("compileRegularX <" + origRegx + ">" + ex.getMessage(), ex);
		}
		
		return p;
	}
	
	
	public static List<Pattern> compileMultiRegularX(String origMultiRegx, boolean caseInsensitive, boolean autoPostFixWithStar) 
	{
		// Unlike compileRegulars, the pieces are split on ";" without trimming or skipping blanks,
		// and a compile error reaches the caller. An empty piece converts to "", which matches
		// only the empty string.
		String[] ss = origMultiRegx.split(";");
		List<Pattern> list = new ArrayList<Pattern>();
		String regx;
		Pattern p;
		for(String s : ss)
		{
			regx = Regxtool.getRegularX(s, autoPostFixWithStar);
			p = Pattern.compile(regx, (caseInsensitive ? Pattern.CASE_INSENSITIVE : 0));
			list.add(p);
		}
		return list;
	}
	
	
	public static List<Pattern> compileMultiRegularX2(String origMultiRegx, boolean caseInsensitive, boolean autoPostFixWithStar) 
	{
		String[] ss = origMultiRegx.split(";");
		List<Pattern> list = new ArrayList<Pattern>();
		String regx;
		Pattern p;
		for(String s : ss)
		{
			regx = Regxtool.getRegularX2(s, autoPostFixWithStar);
			p = Pattern.compile(regx, (caseInsensitive ? Pattern.CASE_INSENSITIVE : 0));
			list.add(p);
		}
		return list;
	}
	
	
	private static String getRegularX2(String regular, boolean autoPostFixWithStar)
	{
		if((regular == null) || (regular.length() == 0))
		{
			return "";
		}
		
		// With autoPostFixWithStar, "abc" becomes "abc*", so after conversion it matches any
		// string that starts with "abc".
		if(autoPostFixWithStar)
		{
		    if(!regular.endsWith("*"))
		    {
			    regular = regular + '*';
		    }
		}
		
		for(RegStrTransUnit ru : regularModelCharactorTransList_static)
		{
			try
			{
			   regular = regular.replace(ru.orig_str, ru.target_str);
			}
			catch(PatternSyntaxException ex)
			{
				log.warn("regular.replace(%s, %s) error : %s. RegularModelCharactorTrans skipped.", 
						ru.orig_str, ru.target_str, ex.getClass(), ex.toString());
			}
		}
		
		return regular;
	}
	
	//此处，不允许对regular执行trim操作。
	public static String getRegularX(String regular, boolean autoPostFixWithStar)
	{
		String oreg = regular;
		if((regular == null) || (regular.length() == 0))
		{
			return "";
		}
		
		if(autoPostFixWithStar)
		{
		    if(!regular.endsWith("*"))
		    {
			    regular = regular + '*';
		    }
		}
		
		// The substitutions are read from configuration on every call. If the list is null, the
		// mask is used as a regular expression unchanged apart from the added star.
		List<RegStrTransUnit> regularModelCharactorTransList = PubConfig.getConfig().getRegularModelCharactorTransList();
		if(regularModelCharactorTransList != null)
		{
		    for(RegStrTransUnit ru : regularModelCharactorTransList)
		    {
			    try
			    {
			      regular = regular.replace(ru.orig_str, ru.target_str);
			    }
			    catch(PatternSyntaxException ex)
			    {
				   log.warn("regular.replace(%s, %s) error : %s. RegularModelCharactorTrans skipped.", 
						  ru.orig_str, ru.target_str, ex.getClass(), ex.toString());
			    }
		    }
		}
		
		return regular;
	}
	
	
	public static boolean matchRegularEx(String str, String regular, boolean caseSensitive, boolean defaultVal)
	{
		// The trailing star is always added here, so the mask acts as a prefix match.
		regular = Regxtool.getRegularX(regular, true);
		if(!caseSensitive)
		{
			// For case-insensitive matching, both the string and the converted pattern text are
			// lower-cased.
			str = str.toLowerCase();
			regular = regular.toLowerCase();
		}
		
		try
		{
		    return str.matches(regular); //Must transfer to .* and . to \.
		}
		catch(PatternSyntaxException ex)
		{ //Regular error
			log.error("%s : %s. returned default value: %b", ex.getClass(), ex.toString(), defaultVal);
			// An invalid pattern yields defaultVal instead of an exception.
			return defaultVal;
		}		
	}
	

	public static boolean isAlwaysMatchString(String pattern)
	{
		// Null, empty or a lone "*" are masks that match everything, so callers can skip compiling
		// them.
		return (pattern == null) || (pattern.length() == 0) || pattern.equals("*");
	}
}
