/*
 * Reads login users, role memberships and per-user and per-role permission rows from the
 * "bca_auth" persistence session, and creates and checks salted password hashes. load() must run
 * first: it opens the session manager and sets psApi, which every query method uses. Each query
 * borrows a handle, runs one parameterised HQL query and frees the handle in finally, so the
 * handle goes back on success and on failure alike. Most failures are logged and turned into null
 * or false, so callers treat null as "not found".
 */
package com.dormelio.auth.util;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.auth.po.BcaAuthScLoginUser;
import com.dormelio.auth.po.BcaAuthScRoleUser;
import com.dormelio.auth.po.BcaRolePermission;
import com.dormelio.auth.po.BcaUserPermission;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

import org.hibernate.Hibernate;
import org.springside.modules.security.utils.Digests;
import org.springside.modules.utils.Encodes;

public class BcaAuthDao {

	final Log log = LogFactory.getLog();	
	private PersistClientApi psApi;	
	/**
	 * Status holder passed to every psApi call; one instance is shared by all methods of this
	 * object.
	 */
	final Ret ret = new Ret();
	
	/**
	 * 通过userName查找userid
	 */
	public Integer findUserIdByUserName(String userName) throws Exception{
		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		// The assert only runs when the JVM enables assertions; otherwise a non-positive handle
		// goes on to the query.
		assert(handle > 0);
			
		try {			
			// The user name is matched against staffId, the same field checkLogin uses for the
			// login name.
			String hql = String.format("from %s t where t.staffId=?", BcaAuthScLoginUser.class.getName() );			
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, userName);
			BcaAuthScLoginUser u = (BcaAuthScLoginUser) this.psApi.hqlQuery_uniqueResult(handle, hql, p, ret);
			if (u==null)
				return null;
			return u.getUserid();
		}catch (Exception ex) {
			log.error( Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		} finally {
			this.psApi.freeHandle(handle, this.ret);
		}	
	}
	
	/**
	 * 通过userid查找user所属的roleid。一个user会有多个roleid
	 */
	public List<Integer> findRoleIdByUserId(Integer UserId) throws Exception{
		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		assert(handle > 0);
		
	    try {			
			 	// Selects only the roleId column, so the list holds one value per role row; the
			 	// raw list is returned through an unchecked conversion, so element types come from
			 	// the roleId mapping.
			 	String hql = String.format("select t.roleId from %s t where t.userid=?", BcaAuthScRoleUser.class.getName() );			
			 	
				HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.INTEGER, UserId);			
				List list = this.psApi.hqlQuery(handle, hql, p, ret);		
				return list;
			} catch (Exception ex) {
				// Unlike the other finders, this exception is not logged; callers just see null.
				return null;
			} finally {
				this.psApi.freeHandle(handle, this.ret);
			}				
	}
	
	
	/**
	 * 查询用户权限
	 */
	public BcaUserPermission findBcaUserPermission(	String staffId, String operationObject) throws Exception{
		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		assert(handle > 0);
			
		try {			
			// Both staffId and operationObject must match, and at most one row is expected.
			String hql = String.format("from %s t where t.staffId=? and t.operationObject=?", BcaUserPermission.class.getName() );			
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING, staffId);
			p.addParameter(Hibernate.STRING, operationObject);
			return (BcaUserPermission) this.psApi.hqlQuery_uniqueResult(handle, hql, p, ret);
		}catch (Exception ex) {
			log.error( Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		} finally {
			this.psApi.freeHandle(handle, this.ret);
		}	
	}	

	/**
	 * 查询角色权限
	 */
	public BcaRolePermission findBcaRolePermission(	String roleId, String operationObject) throws Exception{
		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		assert(handle > 0);
			
		try {			
			String hql = String.format("from %s t where t.roleId=? and t.operationObject=?", BcaRolePermission.class.getName() );			
			HqlParameters p = new HqlParameters();
			// roleId is bound as a string; BcaAuthUtil passes the toString of each role id.
			p.addParameter(Hibernate.STRING, roleId);
			p.addParameter(Hibernate.STRING, operationObject);
			return (BcaRolePermission) this.psApi.hqlQuery_uniqueResult(handle, hql, p, ret);
		}catch (Exception ex) {
			log.error( Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return null;
		} finally {
			this.psApi.freeHandle(handle, this.ret);
		}	
	}		
	
	public void load(){
		// Registers the bca_auth session from the properties file before any handle for that name
		// is requested.
		Wftool.getPersistWorkSpace().openSessionManager("bca_auth",  "./config/bcaauth-hibernate.properties");
		this.psApi = Wftool.getEmbededPersistClientApi();		
		assert(this.psApi!=null);
		assert(this.psApi.isReady());		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		assert(handle > 0);
		// Makes sure the four entity classes queried here are loaded before the first query; a
		// failure is only logged, so load still returns normally.
		try {
			
			//判断类是否本地加载过。否则提前加载
			
			this.psApi.checkPoClassLoaded(handle, new String[]{
					BcaRolePermission.class.getName(),
					BcaUserPermission.class.getName(),
					BcaAuthScLoginUser.class.getName(),
					BcaAuthScRoleUser.class.getName(),
					
				} , this.ret);
			
		} catch (Exception ex) {
			log.error( Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return;
		} finally {
			this.psApi.freeHandle(handle, this.ret);
		}			
	}
	
	
	public boolean checkLogin(String username, String password) {
		
		int handle = this.psApi.getHandle("bca_auth", this.ret);
		assert(handle > 0);
		
		try {			
			 String hql = String.format("from %s t where t.staffId=?", BcaAuthScLoginUser.class.getName() );
				
				HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.STRING, username);			
				BcaAuthScLoginUser u = (BcaAuthScLoginUser) this.psApi.hqlQuery_uniqueResult(handle, hql, p, ret);		
				// The u!=null check runs first, so an unknown staffId gives false without reading
				// a password; any exception also gives false.
				return u!=null && isPassEquals(password, u.getPassword(), u.getUsersalt(), false);
		}catch (Exception ex) {
			log.error( Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			return false;
		} finally {
			this.psApi.freeHandle(handle, this.ret);
		}				
	}
	
	
	/**
	 *用于修正null值时候的情况：pass为null时，仅当密码和盐不同时存在才返回valOnAllNull
	 */
	private boolean isPassEquals(String pass, String upass, String usalt,
			boolean valOnAllNull) {
		// With valOnAllNull false, as checkLogin passes it, a null input password always yields
		// false: stored password and salt both set gives false directly, and otherwise
		// valOnAllNull (false) is returned.
		if (pass == null) {
			if (upass != null && usalt != null)
				return false;
			else
				return valOnAllNull;
		}
		// The input is hashed with the stored salt and compared as hex text; both sides come from
		// Encodes.encodeHex, so they use the same hex form.
		if (upass.equals(decode(pass, usalt)))
			return true;
		else
			return false;
	}	
	

	/**
	 * Pair of hex strings produced by encrypt, meant to be stored together as password hash and
	 * salt.
	 */
	public static class HashPassword {
		public String salt;
		public String password;
	}

	
	/**
	 * 8 salt bytes become 16 hex characters; the iteration count is shared by encrypt and decode,
	 * so changing it stops existing stored hashes from matching.
	 */
	private static final int SALT_SIZE = 8;
	private static final int INTERATIONS = 1024;

	/**
	 * 结合salt 计算加密 密码和salt
	 */
	public HashPassword encrypt(String plainText) {
		HashPassword result = new HashPassword();
		// A fresh random salt on every call, so the same plain text gives a different hash each
		// time.
		byte[] salt = Digests.generateSalt(SALT_SIZE);
		result.salt = Encodes.encodeHex(salt);

		// Both encrypt and decode call getBytes() with no charset, so the bytes hashed come from
		// the platform default encoding.
		byte[] hashPassword = Digests.sha1(plainText.getBytes(), salt,
				INTERATIONS);
		result.password = Encodes.encodeHex(hashPassword);
		return result;
	}


	/**
	 *结合salt，计算密码的哈希值
	 */
	public String decode(String pass, String salt) {
		// Recomputes the one-way hash rather than reversing it: the hex salt is turned back into
		// bytes and hashed with pass exactly as encrypt does, so for the right input the result
		// equals the stored password.
		byte[] salt0 = Encodes.decodeHex(salt);
		byte[] hashPassword = Digests.sha1(pass.getBytes(), salt0, INTERATIONS);
		return Encodes.encodeHex(hashPassword);
	}	
	
}
