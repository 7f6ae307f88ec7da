/*
 * Reads the notice rows stored for one work item straight from the system database, taking the
 * JDBC URL, user and password from config/bca-hibernate.properties. The one static method loads
 * those properties, runs a single parameterised query and turns each row into a space-joined
 * string.
 */
package com.dormelio.agent.magent;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The notice orders magent has stored for a task (ma_notify_order), read from the system database. */
final class Notices {

	private Notices() {
	}

	/** "step login phones" per notice of the work item, ordered by step and login. */
	static List<String> of(int workItemId) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("config/bca-hibernate.properties")) {
			p.load(in);
		}
		List<String> rows = new ArrayList<String>();
		// The connection, statement and result set are all closed by try-with-resources even when
		// the query throws; a work item with no rows gives an empty list.
		try (Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
				p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
				PreparedStatement s = c.prepareStatement(
						"select notify_step, login_id, called_list from ma_notify_order where work_item_id = ? order by notify_step, login_id")) {
			s.setInt(1, workItemId);
			try (ResultSet r = s.executeQuery()) {
				while (r.next()) {
					// A SQL NULL read with getString becomes the text "null", so step 1, login a
					// and no called list gives "1 a null".
					rows.add(r.getInt(1) + " " + r.getString(2) + " " + r.getString(3));
				}
			}
		}
		return rows;
	}
}
