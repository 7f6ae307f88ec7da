/*
 * Builds a JSAP parser with three parameters and parses one command-line string with it. The
 * parameters are a required integer count under -n defaulting to 1, a verbose switch whose value
 * is a comma-separated list, and a greedy unflagged name option defaulting to World. It returns
 * every value of the name parameter. On a JSAPException it logs the call location, the message and
 * the command line, then returns null.
 */
package com.dormelio.jsap;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.SimpleJSAP_4_SplitX;
import com.martiansoftware.jsap.UnflaggedOption;

public class Jsaptool {
	static Log			log			= LogFactory.getLog();

	/**
	 * 解析命令行，返回 name 参数的值；解析失败时返回null。
	 */
	public static String[] parseArgsToArray(String commandLine) {
		try {
			final SimpleJSAP_4_SplitX jsap = new SimpleJSAP_4_SplitX("bca", "tools",

				// register the various parameters
				new Parameter[] { new FlaggedOption("count", JSAP.INTEGER_PARSER, "1", true, 'n', JSAP.NO_LONGFLAG,
					"The number of times to say hello."),
					new QualifiedSwitch("verbose", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'v', "verbose",
						"Requests verbose output.").setList(true).setListSeparator(','),
					new UnflaggedOption("name", JSAP.STRING_PARSER, "World", true,
						true, "One or more names of people you would like to greet.") });

			// use the parser to process the passed commandline
			final JSAPResult config = jsap.parse(commandLine);

			// 取出 name 参数的全部值
			String[] names = config.getStringArray("name");
			return names;

		} catch (JSAPException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.error("parseArgsToList<%s>: %s", commandLine, ex.toString());
		}
		// Reached only through the catch block, so null here means a JSAPException was thrown.
		return null;
	}
}
