/*
 * Singleton facade that answers login and permission questions, folding a user's direct permission
 * row and the rows of every role the user holds into one of full, debug, read, list or noAuth.
 * Each row is mapped to one word from its "1" flags; results are merged by joining words and
 * picking the strongest present, in the order full, debug, read, list. When bcaAuthCheckEnable is
 * false every permission query returns "full" and login uses a fixed user name and encoded
 * password. setBcaAuthCheckEnable(true) is the only caller of dao.load(), which the DAO needs
 * before its queries.
 */
package com.dormelio.auth.util;

import com.dormelio.auth.po.BcaRolePermission;
import com.dormelio.auth.po.BcaUserPermission;
import com.dormelio.kernel.util.GeorageRegister;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.pif.I_BcaPassCoder;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

/**
 * 权限查询。2个地方先后会查询业务对象权限
 * A)用户的业务对象权限 B)用户的业务对象角色-权限
 * 通过A)B)归并一项权限,4种权限，权限大小为结合A)和B)的大小
 */
public class BcaAuthUtil {

	public static final Log log = LogFactory.getLog();		
	/**
	 * Created lazily by getInst, which is synchronized so only one instance is built.
	 */
	private static BcaAuthUtil inst = null;
	
	/**
	 * 判断是否检查用户身份权限
	 */
	private boolean bcaAuthCheckEnable = true;
	/**
	 * Value that the encoded password must equal in simple-login mode.
	 */
	private String rightPwd_forSimpleLogin = "SIMPLE_LOGIN_PASSWORD";
	
	final BcaAuthDao dao; 

	
	public synchronized static BcaAuthUtil getInst() {
		if (inst==null)
			inst = new BcaAuthUtil();
		return inst;
	}

	private BcaAuthUtil() {
		dao = new BcaAuthDao();
	}	
	
	/**
	 * 查询用户权限
	 */
	public String getBcaPermissionByUser(String staffid, String operationObject) {
		try {
			if (!this.bcaAuthCheckEnable)
				return "full";
			BcaUserPermission po = dao.findBcaUserPermission(staffid, operationObject);
			// Flags count only when they equal the string "1"; anything else, null included, is
			// unset. Example: authAll "0", authDebug "1" gives debug; read and list both "1" gives
			// read; only list "1" gives list.
			if(po==null){
				return "noAuth";

			}else if("1".equals(po.getAuthAll())){
				return "full";

			}else if(!"1".equals(po.getAuthAll()) && "1".equals(po.getAuthDebug())){
				return "debug";

			}else if("1".equals(po.getAuthRead()) && !"1".equals(po.getAuthAll()) && !"1".equals(po.getAuthDebug())){
				return "read";

			}else if(!"1".equals(po.getAuthRead()) &&  "1".equals(po.getAuthList()) && !"1".equals(po.getAuthAll())&& !"1".equals(po.getAuthDebug())){
				return "list";

			}else {
				return "noAuth";
			}


		} catch (Exception e) {
			log.error( Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
			// Returns null on failure; getBcaAuth then concatenates it as the text "null", which
			// matches no level.
			return null;
		}

	}

	/**
	 * 查询角色权限
	 */
	public String getBcaPermissionByRole(String username, String operationObject) {
		try {
			if (!this.bcaAuthCheckEnable)
				return "full";
			Integer userid = dao.findUserIdByUserName(username);
			List<Integer> list= dao.findRoleIdByUserId(userid);

			// A failed role query contributes the empty string; an empty list skips the loop and
			// ends in noAuth.
			if(list==null){
				return "";
			}

			BcaRolePermission po = null;

			StringBuilder sb = new StringBuilder();

			// Each role appends its word; roles giving "noAuth" and "read" build "noAuthread",
			// which resolves to read because "noAuth" contains none of the level words.
			for(int i= 0;i<list.size();i++){

				po = dao.findBcaRolePermission(list.get(i).toString(), operationObject);

				if(po==null){
					sb.append("noAuth");

				}else{
					// The conditions exclude one another, so a row adds at most one word, and a
					// row with no flag set adds nothing.
					if("1".equals(po.getAuthAll())){
						sb.append("full");
					}
					if(!"1".equals(po.getAuthAll()) &&  "1".equals(po.getAuthDebug())){
						sb.append("debug");
					}
					if("1".equals(po.getAuthRead()) && !"1".equals(po.getAuthAll()) && !"1".equals(po.getAuthDebug())){
						sb.append("read");
					}
					if(!"1".equals(po.getAuthRead()) && "1".equals(po.getAuthList()) && !"1".equals(po.getAuthAll())&& !"1".equals(po.getAuthDebug())){
						sb.append("list");
					}
				}
			}

			String str = sb.toString();

			if (str==null) {
				return "noAuth";
			} else if (str.contains("full")) {
				return "full";
			} else if (str.contains("debug")) {
				return "debug";
			} else if(str.contains("read")){
				return "read";
			} else if (str.contains("list")) {
				return "list";
			} else {
				return "noAuth";
			}

		} catch (Exception e) {
			log.error( Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
			return null;
		}

	}
	
	/**
	 * 查询权限，合并用户权限和角色权限，取较大者
	 */	
	public String getBcaAuth(String staffId, String operationObject){
		
		if (!this.bcaAuthCheckEnable)
			return "full";
		
		String str1 = getBcaPermissionByUser(staffId, operationObject);

		// The role lookup receives the same staffId and matches it as a user name against the
		// login user's staffId.
		String str2 = getBcaPermissionByRole(staffId, operationObject);

		// String + turns null into "null", so str is never null: null and "read" give "nullread"
		// and resolve to read, while two nulls give "nullnull" and resolve to noAuth.
		String str = str1 + str2;
		if(str!= null && !str.isEmpty() ){
			if (str.contains("full")) {
				return "full";
			} else if (str.contains("debug")) {
				return "debug";
			} else if (str.contains("read")) {
				return "read";
			} else if (str.contains("list")) {
				return "list";
			} else {
				return "noAuth";
			}

		}else{
			return "noAuth";

		}
	}
	
	/**
	 * 判断登录密码
	 */
	public boolean checkLogin(String userid,String password){

		if (!this.bcaAuthCheckEnable){
			String encodePass = encodePass(password);			
			// In simple mode only the user name "bca" is accepted, and only when the encoded
			// password equals rightPwd_forSimpleLogin.
			return "bca".equals(userid) && this.rightPwd_forSimpleLogin.equals(encodePass) ;
		}else{
			return dao.checkLogin(userid, password);
		}
	}

	private String encodePass(String password) {
		// The coder is looked up by the configured password factory; with none registered, the
		// password is compared as given.
		I_BcaPassCoder pc = GeorageRegister.getPassCoder( PubConfig.getConfig().getPasswordFactory());
		if (pc==null) {
			return password;
		}
		try {			
			return pc.getPinCrypt(password);
		} catch(Exception ex) {
			// null never equals the non-null rightPwd_forSimpleLogin, so a coder failure makes
			// simple login fail.
			return null;
		}
	}	
	
	public boolean isBcaAuthCheckEnable() {
		return bcaAuthCheckEnable;
	}
	public void setBcaAuthCheckEnable(boolean bcaAuthCheckEnable) {
		this.bcaAuthCheckEnable = bcaAuthCheckEnable;
		// Each call with true runs dao.load() again; passing false does not undo an earlier load.
		if (bcaAuthCheckEnable)
			dao.load();
	}
	
	public String getRightPwd_forSimpleLogin() {
		return rightPwd_forSimpleLogin;
	}
	public void setRightPwd_forSimpleLogin(String rightPwd_forSimpleLogin) {
		if (rightPwd_forSimpleLogin==null)
			rightPwd_forSimpleLogin = "";
		this.rightPwd_forSimpleLogin = rightPwd_forSimpleLogin;
	}

}
