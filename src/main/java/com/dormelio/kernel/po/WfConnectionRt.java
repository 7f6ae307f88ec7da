/*
 * Wraps a stored WfConnection2 record as a runtime connection between two WfNodeRt nodes and
 * generates Java source text for it. Scalar fields are read from and written to the pojo. The pass
 * expression and the onPass method script are stored zipped as byte arrays and unzipped on every
 * read. The node setters keep the pojo's node ids and the nodes' connection lists in step. Code
 * generation needs both nodes set: createClassScript emits an inner class whose onPass and
 * passCheck methods delegate to frame-level methods built by createExternalMethodScript and
 * getFinalPassCondition, which test the source node's runRet and the expression.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.SrcPositionInfo;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.I_MethodChangeListener;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class WfConnectionRt implements Serializable,I_WfObjInfo,I_MethodChangeListener,I_DupKey,I_HasPojo<WfConnection2> {
	private static final long serialVersionUID = 20090527L;
	static Log log = LogFactory.getLog();

	public  static final String  propKey_connetionName = "connectionName";
	public  static final String  propKey_connetionLabel = "connectionLabel";
	public  static final String  propKey_SnRetValues = "snRetValues";
	public  static final String  propKey_passExpression = "expression";
	public  static final String  propKey_priority = "priority";
	public  static final String  propKey_note = "note";
	public  static final String  propTxt_connetionName = "连接名称";
	public  static final String  propTxt_connetionLabel = "标签";
	public  static final String  propTxt_SnRetValues = "源节点返回值";
	public  static final String  propTxt_passExpression = "通过表达式";
	public  static final String  propTxt_priority = "优先级";
	public  static final String  propTxt_note = "注释";

	/**
	 * The node links are transient, so after deserialization both are null until set again, while
	 * the ids held in the pojo survive. The script generators below use these links directly, so
	 * the links must be set before any script is generated.
	 */
	private transient WfNodeRt   sourceNode;
	private transient WfNodeRt   destNode;
	/**
	 * Method units are keyed by identifier in insertion order. The default constructor seeds the
	 * onPass unit; the pojo constructor leaves the map empty until getOnPassMethod is first
	 * called.
	 */
	public LinkedHashMap<String, WfMethodUnit>  methods = new LinkedHashMap<String, WfMethodUnit>();

	private WfConnection2 pojo;

	public WfConnectionRt() {
		this.pojo = new WfConnection2();
		getOnPassMethod();
	}

	public WfConnectionRt(WfConnection2 pojo) {
		this.pojo = pojo;
	}

	public int getDomainId() {
		return pojo.getDomainId();
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}

	public int getSaveSerial() {
		return pojo.getSaveSerial();
	}

	public int getConnectionId() {
		return pojo.getConnectionId();
	}

	public String getConnectionName() {
		return pojo.getConnectionName();
	}

	public int getSourceNodeId() {
		return pojo.getSourceNodeId();
	}

	public int getDestNodeId() {
		return pojo.getDestNodeId();
	}

	/**
	 * A null stored expression reads as "", so callers can test length() without a null check;
	 * otherwise the bytes are unzipped again on each call.
	 */
	public String getExpression() {
		byte[] expression = pojo.getExpression();
		if (expression == null)
			return "";
		return Ziptool.unzipByteArrayToString(expression);
	}

	public String getMethodScript() {
		return Ziptool.unzipByteArrayToString(pojo.getMethodScript());
	}

	public String getTipString(boolean chinese) {
		if (pojo.getConnectionName().equals(pojo.getConnectionLabel()))
			return "";
		return Toolfunc.toStringX(pojo.getConnectionLabel());
	}

	/**
	 * The text passes through Wftool.getSafeStringOnText before it is zipped into the pojo;
	 * getMethodScript reverses only the zip step.
	 */
	public void setMethodScript(String methodScript) {
		pojo.setMethodScript(Ziptool.zipStringToByteArray(Wftool.getSafeStringOnText(methodScript)));
	}

	public WfNodeRt getSourceNode() {
		return sourceNode;
	}

	public WfNodeRt getDestNode() {
		return destNode;
	}

	public String getSnRetvalues() {
		String snRetvalues = pojo.getSnRetvalues();
		if (snRetvalues == null)
			snRetvalues = "";
		return snRetvalues;
	}

	/**
	 * Returns early when the node is unchanged. Otherwise it drops this connection's id from the
	 * old source's outgoing list and copies the new node id into the pojo, using 0 when the node
	 * is cleared.
	 */
	public void setSourceNode(WfNodeRt sourceNode) {
		if (this.sourceNode == sourceNode)
			return;
		if (this.sourceNode != null) {
         this.sourceNode.removeOutgoingConnection(this.getConnectionId());
		}

		this.sourceNode = sourceNode;
		if (sourceNode != null) {
			pojo.setSourceNodeId(sourceNode.getNodeId());
		}
		else
			pojo.setSourceNodeId(0);
	}

	/**
	 * Follows the same pattern as setSourceNode, but also registers this connection's id in the
	 * new node's incoming list; the early return for an unchanged node keeps that id from being
	 * added twice.
	 */
	public void setDestNode(WfNodeRt destNode) {
		if (this.destNode == destNode)
			return;
		if (this.destNode != null) {
			this.destNode.removeIncommingConnection(this.getConnectionId());
		}
		this.destNode = destNode;
		if (destNode != null) {
			destNode.addIncommingConnection(this.getConnectionId());
			pojo.setDestNodeId(destNode.getNodeId());
		}
		else
			pojo.setDestNodeId(0);
	}

	public String overview(String leadingSpaces) {
		return Wftool.overviewObjectFields(this, "*", leadingSpaces, "; ", false, null);
	}

	/**
	 * Spaces are removed before splitting on ';', so " ok ; done" gives ["ok","done"]. An empty
	 * value splits to a single "", which becomes an empty array so callers see no return values.
	 */
	public String[] splitRetValues() {
		String[] ss = getSnRetvalues().replace(" ", "").split(";");
		if (ss.length == 1 && "".equals(ss[0]))
			ss = new String[0];
		return ss;
	}

	/**
	 * Looks the unit up under the key "onPass()". When it is absent, creates an onPass unit with
	 * kind 'b' and stores it under that unit's own identifier.
	 */
	public WfMethodUnit getOnPassMethod() {
		WfMethodUnit unit = methods.get("onPass()");
		if (unit == null) {
			unit = new WfMethodUnit("onPass", 'b');
			methods.put(unit.getIdentifier(), unit);
		}
		return unit;
	}

	/**
	 * Emits an inner class CL_<name> extending AbstractConnection, with final _frame, _sn and _dn
	 * fields typed after the flow and node script classes. Its visibility comes from the flow
	 * build's class declaration, or "protected" when getFlowBuild gives null.
	 */
	public String createClassScript(String indents) {
		if (sourceNode == null || destNode == null) {
			log.error("createClassScript err: sn=%s,dn=%s", sourceNode, destNode);
			return "";
		}

		WfFlowBuildRt fvb = getFlowBuild();
		String declare = ( fvb == null? "protected" : fvb.getIClassDeclare() );
		String script = indents + declare + " class " + getScriptClassName() + " extends AbstractConnection {\n";
		script += "  public static final long serialVersionUID = com.dormelio.kernel.BcaSerialData.serialVersionUID;\n";
		script += indents + "final " + sourceNode.flowBuild.getFlowClassName() + "     _frame;\n";
		script += indents + "final " + sourceNode.getScriptClassName() + "     _sn;\n";
		script += indents + "final " + destNode.getScriptClassName() + "     _dn;\n";

		script += createInternalMethodScript(indents);
		script += indents + "}\n";
		return script;
	}

	/*
	 * ( script 没有尾部分号
	 */
	public String createPassValueScript(String indents) {

		// Produces one branch of a connectionName dispatch. It is empty when the expression is
		// empty, and uses the expression verbatim when it contains "return". Otherwise it wraps
		// the expression in an if, so "a>1" becomes if (a>1) return true; else return false.
		getExpression();
		if (getExpression().length() == 0)
			return "";
		String script = indents + "if(connectionName.equals(\"" + getConnectionName() + "\")) {\n";

		if (this.getExpression().indexOf("return") >= 0)
			script += getExpression();
		else {
			script += indents + "  if (" + getExpression() + indents + ") return true;\n";
			script += indents + "  else return false;\n";
		}
		script += indents + " }\n";

		return script;
	}

	/**
	 * Appends two frame-level methods. <name>_onPass wraps the onPass body in a try that logs
	 * failures and is emitted only when the body is non-blank. <name>_passCheck is emitted only
	 * when return values or an expression exist.
	 */
	public String createExternalMethodScript(String indents, SrcPositionInfo pinfo) {
		if (sourceNode == null || destNode == null) {
			log.error("createClassScript err: sn=%s,dn=%s", sourceNode, destNode);
			return "";
		}

		// Segmenting applies only when pinfo focuses on this very object (identity, since equals
		// is not overridden) and has a source id. The header then goes to preSrc, the body to
		// mainSrc, and the tail and pass check to postSrc, and both methods are emitted even when
		// empty.
		boolean srcSegmentable = (pinfo != null && equals(pinfo.focusObj) && !pinfo.srcId.isEmpty());
		if (srcSegmentable) {
			log.info("createExternalMethodScriptAt:%s", getConnectionName());
		}

		StringBuffer script = new StringBuffer();
		String inArgStr = String.format("%s me, %s sn, %s dn", getScriptClassName(), sourceNode.getScriptClassName(), destNode
				  .getScriptClassName());

		String body = getOnPassMethod().body.trim();
		if (body.length() != 0 || srcSegmentable) {
			script.append(indents).append("public void ").append(getMethodName_ExternalPassedProc()).append("(").append(inArgStr)
					  .append(") {\n");
			script.append(indents).append("try {\n");
			// The copy is taken before the body is appended, so preSrc holds only the method
			// header and the try opening.
			if (srcSegmentable)
				pinfo.preSrc.append(script);
			if (!body.endsWith("\n"))
				body += "\n";
			script.append(body);
			if (srcSegmentable) {
				pinfo.mainSrc.append(body);
				pinfo.mainMatchedFlag = true;
			}
			StringBuilder tail = new StringBuilder();
			tail.append(indents).append("}catch(Exception ex) {\n");
			tail.append(indents).append("  log.error(\"").append(getConnectionName()).append(".onPass error:\"+ex.getMessage(), ex);\n");
			tail.append(indents).append("}\n");
			tail.append(indents).append("}\n");
			script.append(tail);
			if (srcSegmentable)
				pinfo.postSrc.append(tail);
		}

		this.getExpression();
		// Writes the trimmed expression back into the pojo, so generating code also normalises the
		// stored expression.
		pojo.setExpression(Ziptool.zipStringToByteArray(this.getExpression().trim()));

		this.getSnRetvalues();
		if (getSnRetvalues().length() != 0 || getExpression().length() != 0 || srcSegmentable) {
			String finalCondition = getFinalPassCondition(indents);
			script.append(finalCondition);
			if (srcSegmentable) {
				pinfo.postSrc.append(finalCondition);
				pinfo.mainMatchedFlag = true;
			}
		}

		return script.toString();
	}

	// 创建conneciton.xxx_passCheck()外部方法
	public String getFinalPassCondition(String indents) {
		// The check takes one of three shapes. With no expression and no return values it is
		// return true. With only return values it is return "ok".equals(sn.runRet) ||
		// "done".equals(sn.runRet). With an expression, any return-value test becomes a guard, if
		// (...) {} else return false, followed by the expression, verbatim if it contains "return"
		// or else as return <expr>. An exception in the generated method is logged and yields
		// false.
		StringBuilder script = new StringBuilder();
		String inArgStr = String.format("%s me, %s sn, %s dn", getScriptClassName(), sourceNode.getScriptClassName(), destNode
				  .getScriptClassName());

		script.append(indents).append("public boolean ").append(getMethodName_ExternalPassedCheck()).append("(").append(inArgStr)
				  .append(") {\n");

		script.append(indents + "try {\n");

		// 源节点返回值判定
		StringBuilder sb = new StringBuilder();
		String[] ss = splitRetValues();
		boolean first = true;
		for (String s : ss) {
			if (!first)
				sb.append(" || ");
			sb.append('"').append(s).append("\".equals(sn.runRet)");
			first = false;
		}

		// 判定表达式嵌入判定模块
		pojo.setExpression(Ziptool.zipStringToByteArray(this.getExpression().trim()));
		if (this.getExpression().length() == 0) {
			if (ss.length == 0)
				sb.insert(0, "  return ").insert(0, indents).append(" true;\n");
			else
				sb.insert(0, "  return ").insert(0, indents).append(";\n");
		}
		else {
			if (sb.length() > 0)
				sb.insert(0, "  if (").insert(0, indents).append(") {}\n").append(indents).append("  else return false;\n");

			if (this.getExpression().indexOf("return") >= 0)
				sb.append(this.getExpression()).append('\n');
			else
				sb.append(String.format("%s  return %s;\n", indents, this.getExpression()));
		}
		script.append(sb);

		script.append(indents).append("}catch(Exception ex){\n");
		script.append(indents).append("  log.error(\"" + this.getConnectionName() + ".passCheck Error:\" + ex.getMessage(), ex);\n");
		script.append(indents).append("  return false;\n");
		script.append(indents).append("}\n");

		script.append(indents).append("}\n");
		return script.toString();
	}

	/**
	 * Emits a constructor that binds _sn and _dn from the frame's node fields, then the onPass and
	 * passCheck wrappers. Their delegation tests mirror those in createExternalMethodScript, so
	 * the frame methods they call exist whenever a call is emitted.
	 */
	public String createInternalMethodScript(String indents) {
		String script = "";
		script += indents + this.getScriptClassName() + "(final " + sourceNode.flowBuild.getFlowClassName() + "  _frame) {\n";
		script += indents + "  this._frame = _frame;\n";
		script += indents + "  this._sn = _frame." + sourceNode.getScriptObjectName() + ";\n";
		script += indents + "  this._dn = _frame." + destNode.getScriptObjectName() + ";\n";
		script += indents + "}\n";

		script += String.format("%spublic void %s() {\n", indents, getMethodName_InternalPassedProc());
		if (getOnPassMethod().body.trim().length() != 0) {
			script += String.format("%s  _frame.%s(this, _sn, _dn);\n", indents, getMethodName_ExternalPassedProc());
		}
		script += String.format("%s}\n", indents);

		script += indents + "public boolean " + getMethodName_InternalPassedCheck() + "() {\n";

		this.getExpression();
		pojo.setExpression(Ziptool.zipStringToByteArray(this.getExpression().trim()));
		this.getSnRetvalues();
		if (getSnRetvalues().length() == 0 && this.getExpression().length() == 0)
			script += String.format("%sreturn true;\n", indents);
		else
			script += indents + "  return  _frame." + getMethodName_ExternalPassedCheck() + "(this, _sn, _dn);\n";

		script += indents + "}\n";
		return script;
	}

	/**
	 * Prefixes the connection name, so a connection named c1 gets c1_onPass and c1_passCheck, and
	 * getScriptClassName gives CL_c1; the name must therefore be usable as a Java identifier.
	 */
	public String getExternalMethodName(String inName) {
		return getScriptObjectName() + "_" + inName;
	}

	public String getScriptObjectName() {
		return getConnectionName();
	}

	public String getScriptClassName() {
		return "CL_" + getConnectionName();
	}

	/**
	 * The value put into connectionMaps_byCode is a variable with the connection's own name in the
	 * generated code.
	 */
	public void createGlobalMapsScript(String indents, StringBuffer appenNode2MapsScript) {
		appenNode2MapsScript.append(indents + "connectionMaps_byCode.put(\"" + getScriptObjectName() + "\", " + getScriptObjectName()
				  + ");\n");
	}

	public String getMethodName_InternalPassedCheck() {
		return "passCheck";
	}

	public String getMethodName_InternalPassedProc() {
		return "onPass";
	}

	public String getMethodName_ExternalPassedProc() {
		return getExternalMethodName(getMethodName_InternalPassedProc());
	}

	public String getMethodName_ExternalPassedCheck() {
		return getExternalMethodName(getMethodName_InternalPassedCheck());
	}

	@Override
	public String getObjTypeString() {
		return "连接";
	}

	@Override
	public String getObjNameString() {
		return getConnectionName();
	}

	@Override
	public void onMethodChanging(String changedKey) {
		if (changedKey.equals(getOnPassMethod().getIdentifier()))
			setMethodScript(getOnPassMethod().body);
	}

	@Override
	public Integer getK1() {
		return getConnectionId();
	}

	@Override
	public String getK2() {
		return getConnectionName();
	}

	/**
	 * Prefers the source node's flow build, falls back to the destination's, and gives null when
	 * neither node is set.
	 */
	public WfFlowBuildRt getFlowBuild() {
		if (sourceNode != null)
			return sourceNode.flowBuild;
		else if ( destNode != null)
			return destNode.flowBuild;
		else 
			return null;
	}

   @Override
   public WfConnection2  getPojo() {
   	return pojo;
   }

	public void setExpression(String expression) {
		pojo.setExpression(Ziptool.zipStringToByteArray(Wftool.getSafeStringOnText(expression)));
   }
	
	public String getSourceNodeName( ) {
		return sourceNode == null? "" : sourceNode.getNodeName();
	}
	
	public String  getDestNodeName() {
		return destNode == null? "" : destNode.getNodeName();
	}
	
	public String  getSrcPortVal() {
		return pojo.getSrcPortVal() == null ? "" : pojo.getSrcPortVal();
	}
	
	public String  getDestPortVal() {
		return pojo.getDestPortVal() == null ? "" : pojo.getDestPortVal();
	}	
}
