package com.dormelio.service.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.demo.po.DemoCode_P;
import com.dormelio.demo.po.DemoItemReg;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.test.Programs;

/**
 * The persist service over RMI on the data connection "demo" of db/seed.sql (the database
 * bca), which it gets from the meta service. Rows of demo_code_p whose code starts with "ps" are
 * this test's.
 */
public class PersistServiceTest {

	static final String PO = DemoCode_P.class.getName();

	static Process base;
	static Process meta;
	static Process ps;
	static String baseUrl;
	static String metaUrl;
	static String psUrl;
	static PersistClientApi api;
	static int h;

	@BeforeClass
	public static void startPrograms() throws Exception {
		baseUrl = Programs.url("bca-base", "wfbase");
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(baseUrl, 90, base);
		metaUrl = Programs.url("bca-meta", "meta");
		meta = Programs.start("com.dormelio.service.meta.MetaService");
		Programs.await(metaUrl, 90, meta);
		psUrl = Programs.url("bca-ps", "persist");
		ps = Programs.start("com.dormelio.service.ps.PersistService");
		Programs.await(psUrl, 90, ps);
		api = new PersistClientApi();
		assertTrue(api.reconnectServer().isRetSuccess());
		Ret ret = new Ret();
		h = api.getHandle("demo", ret);
		assertTrue(ret.toString(), h > 0);
		assertTrue(ret.toString(), api.checkPoClassLoaded(h, new String[] { PO }, ret));
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		if (api != null && h > 0) {
			api.sqlUpdate(h, "delete from demo_code_p where demo_code like 'ps%'", new Ret());
		}
		Programs.stop(ps, psUrl);
		// a stopped service leaves no name behind in the registry
		assertFalse(Arrays.asList(Naming.list(psUrl)).contains(psUrl));
		Programs.stop(meta, metaUrl);
		Programs.stop(base, baseUrl);
	}

	static HqlParameters codes(String pattern) {
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.STRING, pattern);
		return p;
	}

	@SuppressWarnings("unchecked")
	static List<DemoCode_P> rows(String pattern) {
		Ret ret = new Ret();
		List<DemoCode_P> l = api.hqlQuery(h, "from " + PO + " t where t.demoCode like ? order by t.demoCode", codes(pattern), ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		return l;
	}

	/** Handles on a connection of the meta service or on a properties file; a freed handle is gone. */
	@Test
	public void opensAndFreesHandles() {
		Ret ret = new Ret();
		int h1 = api.getHandle("demo", ret);
		int h2 = api.getHandle("demo", ret);
		assertTrue(h1 > 0 && h2 > 0 && h1 != h2);
		assertTrue(api.testConnection(h1, "select 1", ret));
		assertTrue(api.freeHandle(h1, ret));
		assertFalse(api.freeHandle(h1, ret));
		assertTrue(ret.getInfoString(), ret.getInfoString().contains("not found"));
		assertFalse(api.testConnection(h1, "select 1", ret));
		api.freeHandle(h2, ret);

		// an alias the meta service does not know gets a handle that reaches no database
		int h0 = api.getHandle("no_such_alias", ret);
		assertFalse(api.testConnection(h0, "select 1", ret));
		api.freeHandle(h0, ret);

		assertTrue(ret.toString(), api.loadFactory("ps_file", "config/bcalog-hibernate.properties", false, ret));
		int h3 = api.getHandle("ps_file", ret);
		assertTrue(ret.toString(), h3 > 0);
		assertTrue(ret.toString(), api.testConnection(h3, "select count(*) from hib_data_connect", ret));
		api.freeHandle(h3, ret);
	}

	/** HQL and SQL queries and updates; a connection is tested with its test SQL or the given one. */
	@Test
	public void runsHqlAndSql() {
		Ret ret = new Ret();
		assertEquals(0, api.sqlUpdate(h, "delete from demo_code_p where demo_code like 'psq%'", ret));
		assertEquals(2, api.sqlsUpdate(h, Arrays.asList(
				"insert into demo_code_p (demo_code, demo_text_on_code, disp_serial) values ('psq1', 'one', 1)",
				"insert into demo_code_p (demo_code, demo_text_on_code, disp_serial) values ('psq2', 'two', 2)"), ret));

		assertEquals(2, rows("psq%").size());
		assertEquals(2L, api.hqlQuery_uniqueResult(h, "select count(*) from " + PO + " t where t.demoCode like ?", codes("psq%"), ret));
		assertEquals(1, api.hqlQuery(h, "from " + PO + " t where t.demoCode like 'psq%'", 1, ret).size());
		assertEquals(2, api.hqlUpdate(h, "update " + PO + " t set t.demoTextOnCode = 'x' where t.demoCode like ?", codes("psq%"), ret));
		List<?> sql = api.sqlQuery(h, "select demo_text_on_code from demo_code_p where demo_code = 'psq2'", "", ret);
		assertEquals("x", sql.get(0));

		List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
		hqls.add(new ParaBindedHql("delete " + PO + " t where t.demoCode = ?", codes("psq1")));
		hqls.add(new ParaBindedHql("delete " + PO + " t where t.demoCode = ?", codes("psq2")));
		assertTrue(ret.toString(), api.hqlsUpdate(h, hqls, ret));
		assertEquals(0, rows("psq%").size());

		// no SQL given: the connection's test SQL (or "select 1 from dual")
		assertTrue(ret.toString(), api.testConnection(h, "", ret));
		assertFalse(api.testConnection(h, "select * from no_such_table", ret));
		assertEquals(-1, api.sqlUpdate(h, "update no_such_table set x = 1", ret));
		assertFalse(ret.isRetSuccess());
	}

	/** A batch of HQL updates whose second update fails is rolled back whole and reported as failed. */
	@Test
	public void reportsAFailedHqlBatch() {
		Ret ret = new Ret();
		assertEquals(2, api.sqlsUpdate(h, Arrays.asList(
				"insert into demo_code_p (demo_code, demo_text_on_code, disp_serial) values ('psb1', 'one', 1)",
				"insert into demo_code_p (demo_code, demo_text_on_code, disp_serial) values ('psb2', 'two', 2)"), ret));
		List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
		hqls.add(new ParaBindedHql("update " + PO + " t set t.demoTextOnCode = 'x' where t.demoCode = ?", codes("psb1")));
		// psb2 is taken: the rename fails
		hqls.add(new ParaBindedHql("update " + PO + " t set t.demoCode = 'psb2' where t.demoCode = ?", codes("psb1")));
		assertFalse(api.hqlsUpdate(h, hqls, ret));
		assertEquals("one", rows("psb1").get(0).getDemoTextOnCode());
	}

	/** POs saved, updated and deleted one by one, as a queue and as a collection. */
	@Test
	public void createsUpdatesAndDeletesPos() {
		Ret ret = new Ret();
		api.sqlUpdate(h, "delete from demo_code_p where demo_code like 'psc%'", ret);
		assertEquals(1, api.updatePo(h, PoUpdateAction.Save, new DemoCode_P("psc1", "one", 1), ret));
		PoUpdateQueue q = new PoUpdateQueue();
		q.add(PoUpdateAction.Save, new DemoCode_P("psc2", "two", 2));
		q.add(PoUpdateAction.Update, new DemoCode_P("psc1", "uno", 11));
		q.add(PoUpdateAction.SaveOrUpdate, new DemoCode_P("psc3", "three", 3));
		assertEquals(3, api.updatePojos(h, q, ret));
		List<DemoCode_P> l = rows("psc%");
		assertEquals(3, l.size());
		assertEquals("uno", l.get(0).getDemoTextOnCode());
		assertEquals(11, l.get(0).getDispSerial());

		assertTrue(ret.toString(), api.updatePoCollection(h, PoUpdateAction.Delete,
				Arrays.asList(new DemoCode_P("psc1"), new DemoCode_P("psc2")), ret));
		assertEquals(1, api.saveEx("demo", new DemoCode_P("psc3", "drei", 3), PoUpdateAction.Update, ret));
		l = rows("psc%");
		assertEquals(1, l.size());
		assertEquals("drei", l.get(0).getDemoTextOnCode());

		// a second save of the same key fails, and the row stays as it was
		assertEquals(0, api.updatePo(h, PoUpdateAction.Save, new DemoCode_P("psc3", "again", 9), ret));
		assertFalse(ret.isRetSuccess());
		assertEquals("drei", rows("psc3").get(0).getDemoTextOnCode());
	}

	/** The rows of a PO class are found only after the class has been registered on the connection. */
	@Test
	public void registersPoClasses() {
		Ret ret = new Ret();
		api.sqlUpdate(h, "delete from demo_item_reg where domain_id = -1", ret);
		assertEquals(1, api.sqlUpdate(h, "insert into demo_item_reg (domain_id, demo_id, demo_txt_name) values (-1, 'ps1', 'x')", ret));
		try {
			String hql = "from " + DemoItemReg.class.getName() + " t where t.domainId = -1";
			assertEquals(0, api.hqlQuery(h, hql, ret).size());
			assertTrue(ret.toString(), api.checkPoClassLoaded(h, new String[] { DemoItemReg.class.getName() }, ret));
			List<?> l = api.hqlQuery(h, hql, ret);
			assertEquals(1, l.size());
			assertEquals("ps1", ((DemoItemReg) l.get(0)).getDemoId());
			assertFalse(api.checkPoClassLoaded(h, "com.dormelio.no.SuchPo", ret));
		} finally {
			api.sqlUpdate(h, "delete from demo_item_reg where domain_id = -1", ret);
		}
	}

	/**
	 * Serial generation and its rule: a serial generator starts from the larger of its initial value and the
	 * largest stored value of the field (among the rows matching its criteria), then counts up.
	 */
	@Test
	public void serialNumbersContinueAboveTheStoredValues() {
		Ret ret = new Ret();
		api.sqlUpdate(h, "delete from demo_code_p where demo_code like 'pss%'", ret);
		api.updatePo(h, PoUpdateAction.Save, new DemoCode_P("pss1", "a", 700005), ret);
		api.updatePo(h, PoUpdateAction.Save, new DemoCode_P("pss2", "b", 700009), ret);

		String s1 = api.requestSerialGenerator(h, PO, "dispSerial", null, 3, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals(700010, api.getNextSerial(h, s1, ret));
		assertEquals(700011, api.getNextSerial(h, s1, ret));

		HqlFieldValuePairList only1 = new HqlFieldValuePairList();
		only1.addParameter("demoCode", Hibernate.STRING, "pss1");
		String s2 = api.requestSerialGenerator(h, PO, "dispSerial", only1, 0, ret);
		assertEquals(700006, api.getNextSerial(h, s2, ret));

		HqlFieldValuePairList only2 = new HqlFieldValuePairList();
		only2.addParameter("demoCode", Hibernate.STRING, "pss2");
		String s3 = api.requestSerialGenerator(h, PO, "dispSerial", only2, 800000, ret);
		assertEquals(800001, api.getNextSerial(h, s3, ret));

		assertEquals(-1, api.getNextSerial(h, "no-such-generator", ret));
		assertFalse(ret.isRetSuccess());
	}

	/** A mapping file given by a relative name is found there and added. */
	@Test
	public void addsAMappingFileByItsRelativeName() {
		WfSessionManager sm = WfSessionManager.getWfSessionManager("ps_xml");
		sm.addXMLFile("src/main/resources/com/dormelio/demo/po/DemoCode_P.hbm.xml");
		sm.getThisConfiguration().buildMappings();
		assertNotNull(sm.getThisConfiguration().getClassMapping(PO));
	}

	/** The next serial of a class's field, asked by class and field name, counts up as a generator's does. */
	@Test
	public void nextSerialByClassAndField() {
		Ret ret = new Ret();
		int n = api.getNextSerial(h, PO, "dispSerial", ret);
		assertTrue(ret.toString(), n > 0);
		assertEquals(n + 1, api.getNextSerial(h, PO, "dispSerial", ret));
	}

	/** A stored procedure is called with IN values and its OUT value comes back; an OUT value that cannot be read fails the call. */
	@Test
	public void callsAStoredProcedure() throws Exception {
		Map<String, RuntimeBindedPropValue_Input> in = new LinkedHashMap<String, RuntimeBindedPropValue_Input>();
		RuntimeBindedPropValue_Input a = new RuntimeBindedPropValue_Input("a", "int", "int", "", 1, "", "", "ProcPara.Type=In");
		a.setCurrentValue(2);
		in.put("a", a);
		RuntimeBindedPropValue_Input b = new RuntimeBindedPropValue_Input("b", "int", "int", "", 2, "", "", "ProcPara.Type=In");
		b.setCurrentValue(40);
		in.put("b", b);
		Map<String, RuntimeBindedPropValue_Output> out = new LinkedHashMap<String, RuntimeBindedPropValue_Output>();
		out.put("c", new RuntimeBindedPropValue_Output("c", "int", "int", "c", 3, "", "", "ProcPara.Type=Out;Para.SqlType=4"));
		Ret ret = new Ret();
		Map<String, Object> result = api.execProcedure(h, "demo_add", in, out, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals(42, result.get("c"));

		assertNull(api.execProcedure(h, "no_such_procedure", ret));
		assertFalse(ret.isRetSuccess());

		// an OUT value that its binding's type cannot read fails the call
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/bca", "bca", "bca");
				Statement st = db.createStatement()) {
			st.execute("CREATE OR REPLACE PROCEDURE ps_word(OUT w VARCHAR(10)) SET w = 'abc'");
		}
		out.clear();
		out.put("w", new RuntimeBindedPropValue_Output("w", "int", "int", "w", 1, "", "", "ProcPara.Type=Out;Para.SqlType=12"));
		api.execProcedure(h, "ps_word", null, out, ret);
		assertFalse(ret.isRetSuccess());
	}

	/** A stored function's value comes back through "?=", the call's first parameter. */
	@Test
	public void callsAStoredFunction() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/bca", "bca", "bca");
				Statement st = db.createStatement()) {
			st.execute("CREATE OR REPLACE FUNCTION demo_twice(a INT) RETURNS INT RETURN a * 2");
		}
		Map<String, RuntimeBindedPropValue_Input> in = new LinkedHashMap<String, RuntimeBindedPropValue_Input>();
		RuntimeBindedPropValue_Input a = new RuntimeBindedPropValue_Input("a", "int", "int", "", 2, "", "", "ProcPara.Type=In");
		a.setCurrentValue(21);
		in.put("a", a);
		Map<String, RuntimeBindedPropValue_Output> out = new LinkedHashMap<String, RuntimeBindedPropValue_Output>();
		out.put("r", new RuntimeBindedPropValue_Output("r", "int", "int", "r", 1, "", "", "ProcPara.Type=Return;Para.SqlType=4"));
		Ret ret = new Ret();
		Map<String, Object> result = api.execProcedure(h, "demo_twice", in, out, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals(42, result.get("r"));
	}
}
