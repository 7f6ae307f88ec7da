/*
 * Unit tests, run without any service, for how a manual node's authorisation JSON and organisation
 * JSON are parsed and for how those lists turn into users. AuthedPositionData splits the
 * comma-separated pid and uid fields into trimmed lists and keeps an and/or relation. toJsonStr
 * writes the lists back to JSON, and getFinalUserListDatas joins them against login and position
 * maps that the test builds itself. AuthedOrgData gets the same checks for department ids.
 */
package com.dormelio.agent.magent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.dormelio.agent.magent.org.AuthedOrgData;
import com.dormelio.agent.magent.org.AuthedPositionData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.pub.wfconst.Const.AndOrRelation;

/** The authorisation lists of a manual node (authList and organization JSON) and who they reach. */
public class AuthListTest {

	@Test
	public void authListNamesPositionsUsersAndRelation() {
		// The pid value has a space after its comma and ends with a comma. The expected list shows
		// that entries are trimmed and the empty last entry is dropped.
		AuthedPositionData a = new AuthedPositionData("{\"relation\":\"and\",\"pid\":\"CLERK, MGR,\",\"uid\":\"u04\"}");
		assertTrue(a.isParseJsonOK());
		assertEquals(Arrays.asList("CLERK", "MGR"), a.getPositionList());
		assertEquals(Arrays.asList("u04"), a.getUserList());
		assertEquals(AndOrRelation.and, a.getRelation());
		// several parties under "and": each of them must act (multi-role mode)
		assertTrue(a.isMultiRoleUserMode());

		// An "or" relation turns multi-role mode off, and so does a single party under "and", so
		// the mode needs both "and" and more than one party.
		AuthedPositionData or = new AuthedPositionData("{\"relation\":\"or\",\"pid\":\"CLERK,MGR\",\"uid\":\"\"}");
		assertFalse(or.isMultiRoleUserMode());
		AuthedPositionData one = new AuthedPositionData("{\"relation\":\"and\",\"pid\":\"CLERK\",\"uid\":\"\"}");
		assertFalse(one.isMultiRoleUserMode());

		// an empty list names nobody; broken JSON is reported
		assertTrue(new AuthedPositionData("").isEmpty());
		// Text that is not JSON is reported through the parse flag; the constructor does not
		// throw.
		assertFalse(new AuthedPositionData("pid:CLERK").isParseJsonOK());

		// the JSON form reads back the same
		AuthedPositionData back = new AuthedPositionData(a.toJsonStr());
		assertEquals(a.getPositionList(), back.getPositionList());
		assertEquals(a.getUserList(), back.getUserList());
		assertEquals(a.getRelation(), back.getRelation());
	}

	@Test
	public void usersReachedByPositionsAndByName() {
		Map<String, LoginData> logins = new TreeMap<String, LoginData>();
		Map<String, PositionData> positions = new TreeMap<String, PositionData>();
		for (String id : new String[] { "u01", "u02", "u03", "u04" }) {
			logins.put(id, new LoginData(id, id));
		}
		// Only CLERK is registered, with u01 and u02 put straight into its myLoginUsers map. u03
		// holds no position and is never expected.
		PositionData clerk = new PositionData("CLERK", "Clerk", "/", "D1");
		clerk.myLoginUsers.put("u01", logins.get("u01"));
		clerk.myLoginUsers.put("u02", logins.get("u02"));
		positions.put("CLERK", clerk);

		// NOPOS names no registered position and nobody names no login, so both are dropped
		// without error. CLERK yields u01 and u02, the uid list adds u04, and TreeMap key order
		// prints [u01, u02, u04].
		AuthedPositionData a = new AuthedPositionData("{\"relation\":\"or\",\"pid\":\"CLERK,NOPOS\",\"uid\":\"u04,nobody\"}");
		assertEquals("[u01, u02, u04]", a.getFinalUserListDatas(logins, positions).keySet().toString());
	}

	@Test
	public void organizationNamesDepartments() {
		AuthedOrgData o = new AuthedOrgData("{\"relation\":\"or\",\"depid\":\"D1, D21\"}");
		assertTrue(o.isParseJsonOK());
		// Ids match only whole, after the space before D21 is trimmed, so D2 is not found even
		// though it is a prefix of D21.
		assertTrue(o.containsDepartId("D21"));
		assertFalse(o.containsDepartId("D2"));
		assertTrue(new AuthedOrgData("").isEmpty());
		assertFalse(new AuthedOrgData("D1").isParseJsonOK());
	}
}
