/*
 * Starts a separate base process on a copy of the config directory with the auth check switched
 * on, after seeding the auth database with one user, his role and two package rights. The tests
 * then check logins and flow listing against those rows. Setup writes the rows, starts the base
 * and connects the shared client. Teardown closes the client, stops the process and deletes the
 * same rows by ID and USER.
 */
package com.dormelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.auth.util.BcaAuthDao;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The base login with the auth check on (bca-base-config.xml bcaAuthCheckEnable=true): logins are checked
 * against the salted SHA-1 passwords of bca_auth_sc_login_user, and a user lists only the flows of
 * packages he has rights on, as a user and through his roles (getFlowNameIdMaps).
 */
public class BcaAuthTest {

	/**
	 * Base-36 milliseconds keep each run's user, package and flow names apart in a database that
	 * keeps its rows.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static final String USER = "u_" + RUN;
	/** bca_auth ids of this run's rows. */
	private static final int ID = (int) (System.currentTimeMillis() / 1000 % 1000000000);

	private static Process base;
	private static final String url = Programs.url("bca-base", "wfbase");
	private static WfBaseClientApi api;

	@BeforeClass
	public static void startBaseWithAuthCheck() throws Exception {
		File dir = Files.createTempDirectory("bca-auth-config").toFile();
		for (File f : new File("config").listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		File cfg = new File(dir, "bca-base-config.xml");
		String xml = new String(Files.readAllBytes(cfg.toPath()), "UTF-8");
		// This is a plain text replacement. If the file does not hold exactly this element set to
		// false, nothing changes and the base starts with the check off.
		Files.write(cfg.toPath(), xml.replace("<bcaAuthCheckEnable>false<", "<bcaAuthCheckEnable>true<").getBytes("UTF-8"));

		// encrypt yields a salted hash and its salt, stored together in the login row so that a
		// login with the plain 'pw_' + RUN can be checked against them.
		BcaAuthDao.HashPassword pw = new BcaAuthDao().encrypt("pw_" + RUN);
		try (Connection c = db()) {
			update(c, "insert into bca_auth_sc_login_user (userid, staff_id, password, usersalt) values (?, ?, ?, ?)", ID, USER,
					pw.password, pw.salt);
			// ID serves at once as the user id, the role id and the link row's id, which ties the
			// user to role ID.
			update(c, "insert into bca_auth_sc_role_user (userroleid, priority, role_id, userid) values (?, ?, ?, ?)", ID, 1, ID,
					ID);
			// list right of his own on package ...listed, debug right of his role on package ...debugged
			update(c, "insert into bca_user_permission (staff_id, operation_object, auth_read, auth_list, auth_debug, auth_all)"
					+ " values (?, ?, '0', '1', '0', '0')", USER, "test.auth.listed_" + RUN);
			update(c, "insert into bca_role_permission (role_id, operation_object, auth_list, auth_read, auth_debug, auth_all)"
					+ " values (?, ?, '0', '0', '1', '0')", String.valueOf(ID), "test.auth.debugged_" + RUN);
		}
		// BCA_CONFIG_DIR in the child's environment points the base at the edited copy, so the
		// project's own config directory stays unchanged.
		base = Programs.start(Collections.singletonMap("BCA_CONFIG_DIR", dir.getPath()), "com.dormelio.base.BcaBase");
		Programs.await(url, 120, base);
		api = new WfBaseClientApi();
		assertTrue(api.connectServer().isRetSuccess());
	}

	@AfterClass
	public static void stopBase() throws Exception {
		if (api != null && api.isReady()) {
			api.close();
		}
		Programs.stop(base, url);
		try (Connection c = db()) {
			update(c, "delete from bca_auth_sc_login_user where userid=?", ID);
			update(c, "delete from bca_auth_sc_role_user where userroleid=?", ID);
			// Deletes by the same keys used at setup. The extra right inserted by
			// ownRightWithEmptyColumns goes too, as it shares staff_id USER.
			update(c, "delete from bca_user_permission where staff_id=?", USER);
			update(c, "delete from bca_role_permission where role_id=?", String.valueOf(ID));
		}
	}

	@Test
	public void saltedLogin() throws Exception {
		assertTrue(api.wfbaseApi.isBcaAuthCheckEnable());
		assertTrue(api.checkBcaAuth(USER, "pw_" + RUN).isRetSuccess());
		assertFalse(api.checkBcaAuth(USER, "wrong").isRetSuccess());
		assertFalse(api.checkBcaAuth("nobody_" + RUN, "pw_" + RUN).isRetSuccess());
	}

	@Test
	public void flowsListedByRights() {
		String listed = "test.auth.listed_" + RUN + ".Flow";
		String debugged = "test.auth.debugged_" + RUN + ".Flow";
		new FlowBuilder(api, listed).startEnd().save();
		new FlowBuilder(api, debugged).startEnd().save();
		new FlowBuilder(api, "test.auth.other_" + RUN + ".Flow").startEnd().save();
		// The pattern matches all three flows, but the other package carries no right. Only the
		// listed and the debugged flows come back, one through the user's own right and one
		// through his role's.
		assertEquals(new HashSet<String>(Arrays.asList(listed, debugged)),
				api.getFlowNameIdMaps(USER, "test.auth.*_" + RUN + ".Flow", new StringBuffer()).keySet());
	}

	/** A right of the user's own whose other columns are empty (NULL) still lists his flows. */
	@Test
	public void ownRightWithEmptyColumns() throws Exception {
		String flow = "test.partial.own_" + RUN + ".Flow";
		try (Connection c = db()) {
			update(c, "insert into bca_user_permission (staff_id, operation_object, auth_list) values (?, ?, '1')", USER,
					"test.partial.own_" + RUN);
		}
		new FlowBuilder(api, flow).startEnd().save();
		assertEquals(Collections.singleton(flow), api.getFlowNameIdMaps(USER, flow, new StringBuffer()).keySet());
	}

	private static void update(Connection c, String sql, Object... args) throws Exception {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// JDBC parameters count from 1, hence i + 1, and setObject picks the SQL type from
				// the Java value.
				st.setObject(i + 1, args[i]);
			}
			st.executeUpdate();
		}
	}

	/** The auth database (alias bca_auth) as configured. */
	private static Connection db() throws Exception {
		Properties p = new Properties();
		// The path is relative, so the tests must run from the project root where config/ lives.
		try (FileInputStream in = new FileInputStream("config/bcaauth-hibernate.properties")) {
			p.load(in);
		}
		return DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
				p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
	}
}
