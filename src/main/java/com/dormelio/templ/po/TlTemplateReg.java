/*
 * Describes one registered template: its domain and id, names, path and help text, plus its
 * argument definitions and its content texts. The contents are held in a two-key map and can be
 * looked up by content id or content name. The class turns sample "archetype" text into template
 * text. refreshArchetypeRepPriority first sorts the args into a priority-ordered TreeMap.
 * creatContentFromArchetype then walks that map and replaces each arg's sample text with a
 * ${argName} placeholder. refreshArchetypeRepPriority must run after args change, or
 * creatContentFromArchetype works from a stale or empty ordering.
 */
package com.dormelio.templ.po;

import com.dormelio.pub.I_WfPojo;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 模板注册类： 用于为某个模板命名，磁盘路径，以及模板编号
 */
public class TlTemplateReg implements I_WfPojo, I_DupKey<Integer, String> {
	static final Log log = LogFactory.getLog();
	protected int templDomainId;
	protected int templId;
	protected String templName;
	protected String templTxtName;
	protected String path;
	protected String helpInfo;
	/**
	 * Insertion order is kept here, and refreshArchetypeRepPriority uses that order as the
	 * tie-break between args of equal priority.
	 */
	private final Map<String, TlArgsReg> args = new LinkedHashMap<String, TlArgsReg>();
	// <contentId,contentName>
	private I_DupKeyMap<Integer, String, TlTemplateTextReg> contents;
	/**
	 * 为 creatContentFromArchetype 服务的。
	 */
	private final Map<Long, TlArgsReg> argsByRepPriority = new TreeMap<Long, TlArgsReg>();

	/**
	 * The two-key map is created reflectively from TreeMap.class. If that throws, the error is
	 * logged and contents stays null.
	 */
	public TlTemplateReg() {
		try {
			contents = new DupKeyMap<Integer, String, TlTemplateTextReg>(TreeMap.class);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
		}
	}

	public TlTemplateReg(int templDomainId, int templId) {
		// Calling this() first is what creates the contents map for this constructor.
		this();
		this.templDomainId = templDomainId;
		this.templId = templId;
	}

	public TlTemplateReg(int templDomainId, int templId, String templName, String templTxtName, String path, String helpInfo) {
		this();
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.templName = templName;
		this.templTxtName = templTxtName;
		this.path = path;
		this.helpInfo = helpInfo;

	}

	public int getTemplDomainId() {
		return this.templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public String getTemplName() {
		return this.templName;
	}

	public void setTemplName(String templName) {
		this.templName = templName;
	}

	public int getTemplId() {
		return this.templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public String getTemplTxtName() {
		return this.templTxtName;
	}

	public void setTemplTxtName(String templTxtName) {
		this.templTxtName = templTxtName;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHelpInfo() {
		return this.helpInfo;
	}

	public I_DupKeyMap<Integer, String, TlTemplateTextReg> getContents() {
		return contents;
	}

	/**
	 * Looks the content up by its second key, the content name, and returns its decompressed text.
	 * On a miss it returns null, and only when warnOnAbsent is set does it append a message to
	 * errInfo and log the whole buffer, including any earlier text in it. errInfo must be non-null
	 * in that case.
	 */
	public String getContent(String contentName, boolean warnOnAbsent, StringBuffer errInfo) {
		TlTemplateTextReg content = getContents().getByK2(contentName);
		if (content == null) {
			if (warnOnAbsent) {
				errInfo.append("TlTemplateContentReg ").append(contentName).append(" not found on template ").append(this.templId).append("\n");
				log.error(errInfo.toString());
			}
			return null;
		}
		return content.getContentText();
	}

	/**
	 * Same as the name overload but keyed by content id, the first key of the contents map.
	 */
	public String getContent(int contentId, boolean warnOnAbsent, StringBuffer errInfo) {
		TlTemplateTextReg content = getContents().getByK1(contentId);
		if (content == null) {
			if (warnOnAbsent) {
				errInfo.append("TlTemplateContentReg ").append(contentId).append(" not found on template ").append(this.templId).append("\n");
				log.error(errInfo.toString());
			}
			return null;
		}
		return content.getContentText();
	}

	public Map<String, TlArgsReg> getArgs() {
		return args;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Only the six scalar fields count; args and contents do not affect hashCode or equals.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(templDomainId).append(templId).append(templName)
				.append(templTxtName).append(path).append(helpInfo).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof TlTemplateReg)) {
			return false;
		}
		TlTemplateReg castOther = (TlTemplateReg) other;
		return new EqualsBuilder()
				.append(templDomainId, castOther.templDomainId).append(templId, castOther.templId)
				.append(templName, castOther.templName).append(templTxtName, castOther.templTxtName)
				.append(path, castOther.path).append(helpInfo, castOther.helpInfo).isEquals();
	}

	public String toString() {
		return templName + " : " + templTxtName;
	}

	/**
	 * The key is domain id plus template id; names, path and help text are not part of it.
	 */
	@Override
	public int getPkHashCode() {
		return new HashCodeBuilder().append(templDomainId).append(templId).toHashCode();
	}

	/**
	 * Both ids come from the parsed criteria string with 0 passed as the fallback argument. The
	 * result matches getPkHashCode() for a template with those ids.
	 */
	@Override
	public int getPkHashCode(String criteria) {
		Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
		int templDomainId = Numtool.parseInt(criteriaMap.get("templDomainId"), 0);
		int templId = Numtool.parseInt(criteriaMap.get("templId"), 0);
		return getStaticPkHashCode(templDomainId, templId);
	}

	public static int getStaticPkHashCode(int templDomainId, int templId) {
		return new HashCodeBuilder().append(templDomainId).append(templId).toHashCode();
	}

	/**
	 * 将当前模板的变量参数按照替换优先度归类
	 */
	public void refreshArchetypeRepPriority() {
		// Cleared first so args removed since the last refresh do not linger in the ordering.
		argsByRepPriority.clear();
		int serial = 0;
		for (TlArgsReg arg : args.values()) {
			// 总是确保最高一级的优先度在最前面
			argsByRepPriority.put(((long) Integer.MAX_VALUE - arg.getArchetypeRepPriority() << 32) - serial, arg);
			serial++;
		}
	}

	/**
	 * <br>
	 * 将 参数原型 内容变形为模板内容。
	 * <br>
	 * 若有多个变量样板提取自同一语句，则他们都应被替换掉原型串中的对应字串
	 * <br>
	 * 处理后，其中的 \$ 将变为 \\$
	 */
	public String creatContentFromArchetype(String arch2Content) {
		StringBuilder sb = new StringBuilder("args replace: ");
		// Runs highest priority first. Each replacement changes the text the later, lower-priority
		// args search in, so the order decides which sample text wins when samples overlap.
		for (TlArgsReg arg : argsByRepPriority.values()) {
			// Args with no sample text have nothing to replace and are skipped.
			if (Stringtool.isStringEmpty(arg.getTxtInArchetype(), true)) {
				continue;
			}
			String replaceWith = "${" + arg.getArgName() + "}";
			sb.append('#').append(arg.getTxtInArchetype()).append("# -> ").append(replaceWith).append("\n");
			// String.replace swaps every literal occurrence, so all places that used the sample
			// text become the same placeholder.
			arch2Content = arch2Content.replace(arg.getTxtInArchetype(), replaceWith);

			// 带bean封装的处理
			if (arg.isBeanProperty) {
				String upperLeading_Arch = Stringtool.changeLeadingCharCase(arg.getTxtInArchetype(), Stringtool.TargetCase.UpperCase, 1);
				String oldText = upperLeading_Arch;
				String newText = Templtool.getExpr_UpperLeading(arg.getArgName(), true);
				arch2Content = arch2Content.replace(oldText, newText);
				sb.append(oldText).append(" -> ").append(newText).append("\n");
			}
		}

		// The replacement trace in sb is only emitted when global debug logging is on; it is still
		// built either way.
		if (SGlobal.debugLogEnable) {
			log.debug(sb.toString());
		}
		// In Java source "\\$" is backslash-dollar, so each existing backslash-dollar gets one
		// more backslash. This runs after substitution, and the ${...} placeholders inserted above
		// carry no backslash, so they are not touched.
		arch2Content = arch2Content.replace("\\$", "\\\\$");
		return arch2Content;
	}

	/**
	 * First and second keys for two-key maps: the template id and the template name.
	 */
	@Override
	public Integer getK1() {
		return this.templId;
	}

	@Override
	public String getK2() {
		return this.templName;
	}

	/**
	 * 返回当前最大内容编号加一
	 */
	public int getNextContentId() {
		// Starting at 0 makes an empty contents map yield 1. Ids {1, 4} yield 5; gaps such as 2
		// and 3 are not reused.
		int contentIdPointer = 0;
		for (int i : contents.getMapByK1().keySet()) {
			contentIdPointer = Math.max(contentIdPointer, i);
		}
		return contentIdPointer + 1;
	}

}
