/*
 * Runs integration tests against the meta service, reached over RMI through one shared
 * MetaClientApi. startPrograms launches the base program and then the meta service as separate
 * processes, waiting for each to answer at its URL before going on, and then connects the client;
 * stopPrograms stops them in reverse order. The tests cover stored connections and their
 * arguments, connection checks and reloads, table, view and procedure metadata, DDL, sample rows,
 * type maps, POJO checks, unique resource names, file records and the password coder. Tests that
 * save a connection (meta_edit, meta_bad, meta_res) remove it again, the last two in finally
 * blocks.
 */
package com.dormelio.service.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.picker.GeneralMetaPicker;
import com.dormelio.db.meta.unit.FilesInfo;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.hibernate.DaDataReg;
import com.dormelio.service.meta.hibernate.DaHibPojo;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.test.Programs;

/**
 * The meta service over RMI, on the data connections of db/seed.sql: "demo" is the
 * database bca itself, with the view demo_code_v and the procedure demo_add.
 */
public class MetaServiceTest {

	/**
	 * Process handles and registry URLs are set by startPrograms and read by stopPrograms; api is
	 * the client every test uses.
	 */
	static Process base;
	static Process meta;
	static String baseUrl;
	static String metaUrl;
	static MetaClientApi api;

	@BeforeClass
	public static void startPrograms() throws Exception {
		// Each program is awaited before the next one starts, so the meta service is launched only
		// after the base answers at its URL.
		baseUrl = Programs.url("bca-base", "wfbase");
		base = Programs.start("com.dormelio.base.BcaBase");
		Programs.await(baseUrl, 90, base);
		metaUrl = Programs.url("bca-meta", "meta");
		meta = Programs.start("com.dormelio.service.meta.MetaService");
		Programs.await(metaUrl, 90, meta);
		api = new MetaClientApi();
		// Setup stops here if the client cannot reach the service.
		assertTrue(api.connectServer(3, 1000).isRetSuccess());
	}

	@AfterClass
	public static void stopPrograms() throws Exception {
		// Stopped in reverse order of starting: the meta service first, then the base.
		Programs.stop(meta, metaUrl);
		// a stopped service leaves no name behind in the registry
		assertFalse(Arrays.asList(Naming.list(metaUrl)).contains(metaUrl));
		Programs.stop(base, baseUrl);
	}

	/**
	 * Copies demo's argument values into a new Properties, so a caller can change one (such as the
	 * password) without touching the connection object.
	 */
	static Properties demoArgs() {
		HibDataConnect demo = new HibDataConnect(1, "demo");
		assertTrue(api.getHibDataConnectArgValues(demo, false).isRetSuccess());
		Properties p = new Properties();
		p.putAll(demo.getArgValues());
		return p;
	}

	/** The seeded connections are loaded; "demo" has its arguments, defaults added. */
	@Test
	public void listsDataConnectionsWithTheirArguments() {
		Ret ret = new Ret();
		// containsAll rather than equals, so further active connections do not break the check.
		Map<String, HibDataConnect> active = api.getActiveHDCs(ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertTrue(active.keySet().toString(), active.keySet().containsAll(Arrays.asList("bca", "bcalog", "demo")));
		HibDataConnect demo = api.getHibDataConnect("demo", ret);
		assertEquals("demo connection to the database bca", demo.getTxtName());
		assertTrue(demo.isPreloadEnable());
		assertTrue(api.getHibDataConnectArgValues(demo, true).isRetSuccess());
		Properties args = demo.getArgValues();
		assertEquals("bca", args.getProperty("hibernate.connection.username"));
		assertEquals("Mysql", args.getProperty("bca.connection.dbtype"));
		// keys the rows lack get their defaults
		assertEquals(GeneralMetaPicker.class.getName(), args.getProperty("bca.connection.metaPicker"));
		assertEquals("default", args.getProperty("bca.connection.autoCommit"));
		// fixed aliases read their arguments from config/<alias>-hibernate.properties
		HibDataConnect bca = api.getHibDataConnect("bca", ret);
		assertTrue(api.getHibDataConnectArgValues(bca, false).isRetSuccess());
		assertTrue(bca.getArgValues().getProperty("hibernate.connection.url").startsWith("jdbc:mariadb://"));
	}

	/** A connection and its arguments are saved to the database, edited and removed. */
	@Test
	public void savesEditsAndRemovesConnections() throws Exception {
		HibDataConnect h = new HibDataConnect(1, "meta_edit", "edited", "test", new Timestamp(System.currentTimeMillis()),
				98, null, null, false, false, false, false, "MetaServiceTest");
		assertTrue(api.saveHdcProperties(h).isRetSuccess());
		assertTrue(api.saveHdcArg("meta_edit", "hibernate.connection.url", "jdbc:mariadb://127.0.0.1:3306/bca").isRetSuccess());
		// Saving x.drop twice must succeed, so a second save of the same key replaces the value;
		// the removal is then checked by the null read back below.
		assertTrue(api.saveHdcArg("meta_edit", "x.drop", "1").isRetSuccess());
		assertTrue(api.saveHdcArg("meta_edit", "x.drop", "2").isRetSuccess());
		assertTrue(api.removeHdcArg("meta_edit", "x.drop").isRetSuccess());

		// read back from the database: an inactive connection is listed as silent
		SRDU rdu = api.metaAPI.getSilenceHDCs(true);
		// The SRDU carries a map from alias to connection, which is cast without a type check.
		@SuppressWarnings("unchecked")
		Map<String, HibDataConnect> silent = (Map<String, HibDataConnect>) rdu.getRetObject();
		assertEquals("edited", silent.get("meta_edit").getTxtName());
		// A fresh object holding only the alias, so the arguments read back come from the database
		// and not from h.
		HibDataConnect back = new HibDataConnect(1, "meta_edit");
		assertTrue(api.getHibDataConnectArgValues(back, true).isRetSuccess());
		assertEquals("jdbc:mariadb://127.0.0.1:3306/bca", back.getArgValues().getProperty("hibernate.connection.url"));
		assertNull(back.getArgValues().getProperty("x.drop"));

		// After removal the alias is neither among the silent connections nor found by lookup.
		assertTrue(api.removeHDC("meta_edit").isRetSuccess());
		rdu = api.metaAPI.getSilenceHDCs(true);
		assertFalse(((Map<?, ?>) rdu.getRetObject()).containsKey("meta_edit"));
		assertNull(api.getHibDataConnect("meta_edit", new Ret()));
	}

	/** Connection arguments are tried with a query (at most 100 rows); a connection is tested and reloaded. */
	@Test
	public void testsAndReloadsConnections() {
		Ret ret = new Ret();
		// The result is a pair: index 0 is the array of column names, and index 1 is the list of
		// rows, each an Object[]; order by alias puts "bca" first.
		Object[] result = api.testConnectionArgs(demoArgs(),
				"select alias from hib_data_connect where alias in ('demo', 'bca') order by alias", ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals("[alias]", Arrays.toString((String[]) result[0]));
		List<?> rows = (List<?>) result[1];
		assertEquals(2, rows.size());
		assertEquals("bca", ((Object[]) rows.get(0))[0]);

		assertTrue(api.testRemoteDbConnection("demo").isRetSuccess());
		// An unknown alias is reported as a failed Ret and does not throw.
		assertFalse(api.testRemoteDbConnection("no_such_alias").isRetSuccess());

		assertTrue(api.reloadHdc("demo").isRetSuccess());
		TreeMap<String, Meta_TableElement> tables = new TreeMap<String, Meta_TableElement>();
		StringBuffer info = new StringBuffer();
		// 0 means success; info collects the service's messages and serves as the assertion text.
		assertEquals(info.toString(), 0, api.getTablesFromDataConnect("demo", tables, false, info));
		assertTrue(tables.containsKey("bca.demo_code_p"));
	}

	/** Every metadata job tests the connection first and reports why it fails. */
	@Test
	public void metadataJobsStopAtAFailedConnectionTest() {
		// A copy of demo's arguments with a bad password, so every connection test made with it
		// fails.
		Properties args = demoArgs();
		args.setProperty("hibernate.connection.password", "wrong");
		Ret ret = new Ret();
		assertNull(api.testConnectionArgs(args, "select 1", ret));
		assertFalse(ret.isRetSuccess());
		assertTrue(ret.getInfoString(), ret.getInfoString().contains("testConnectionArgs failure"));

		HibDataConnect bad = new HibDataConnect(1, "meta_bad", "bad", "test", new Timestamp(System.currentTimeMillis()),
				97, null, null, false, false, true, false, "MetaServiceTest");
		bad.setArgValues(args);
		assertTrue(api.saveHdcProperties(bad).isRetSuccess());
		try {
			StringBuffer info = new StringBuffer();
			// -1 with the connection-test failure in info shows the detail job checks the
			// connection before reading any metadata.
			assertEquals(-1, api.getTableDetailInfoFromDataConnect("meta_bad", "", "", "demo_code_p",
					new HashMap<String, Meta_Table>(), new GeneralMetaPicker(), false, info));
			assertTrue(info.toString(), info.toString().contains("testConnectionArgs failure"));
			List<QueryColumn> cols = new ArrayList<QueryColumn>();
			assertNull(api.getSqlSampleData("meta_bad", "select 1", 1, cols, ret));
			assertFalse(ret.isRetSuccess());
		} finally {
			// In finally, so a failed assertion does not leave meta_bad stored.
			api.removeHDC("meta_bad");
		}
	}

	/** Tables, views and procedures of a connection, keyed by catalog and name. */
	@Test
	public void listsTablesViewsAndProcedures() {
		StringBuffer info = new StringBuffer();
		TreeMap<String, Meta_TableElement> tables = new TreeMap<String, Meta_TableElement>();
		// Keys are "catalog.name", for example "bca.demo_code_p", while each element's getName is
		// the bare name.
		assertEquals(0, api.getTablesFromDataConnect("demo", tables, true, info));
		assertTrue(tables.keySet().toString(), tables.containsKey("bca.hib_data_connect"));
		assertEquals("demo_code_p", tables.get("bca.demo_code_p").getName());
		// Views are kept out of the table listing and come only from getViewsFromDataConnect.
		assertFalse("a view is no table", tables.containsKey("bca.demo_code_v"));

		TreeMap<String, Meta_ViewElement> views = new TreeMap<String, Meta_ViewElement>();
		assertEquals(0, api.getViewsFromDataConnect("demo", views, true, info));
		assertEquals("[bca.demo_code_v]", views.keySet().toString());

		Ret ret = new Ret();
		TreeMap<String, Meta_ProcElement> procs = api.getProceduresFromDataConnect("demo", true, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals("demo_add", procs.get("bca.demo_add").getProcedureName());
	}

	/** Columns of a table and a view (keys, JDBC types, Java types from the type map), procedure parameters. */
	@Test
	public void readsTableViewAndProcedureDetail() {
		StringBuffer info = new StringBuffer();
		HashMap<String, Meta_Table> found = new HashMap<String, Meta_Table>();
		// Tables are listed (with false) before one table's detail is asked for, and views and
		// procedures below are handled the same way; found is keyed by the bare name.
		assertEquals(0, api.getTablesFromDataConnect("demo", new TreeMap<String, Meta_TableElement>(), false, info));
		assertEquals(info.toString(), 0, api.getTableDetailInfoFromDataConnect("demo", "", "", "demo_code_p", found,
				new GeneralMetaPicker(), true, info));
		Meta_Table t = found.get("demo_code_p");
		I_WfColumn code = t.getColumn("demo_code");
		assertTrue(code.isPk());
		assertEquals(Types.VARCHAR, code.getSqlType());
		assertEquals(64, code.getSize());
		assertEquals("String", code.getJavaVarType());
		I_WfColumn serial = t.getColumn("disp_serial");
		assertFalse(serial.isPk());
		assertEquals("int", serial.getJavaVarType());
		assertEquals(3, t.getColumns().size());

		assertEquals(0, api.getViewsFromDataConnect("demo", new TreeMap<String, Meta_ViewElement>(), false, info));
		// Cleared so the view's detail lands alone in the map.
		found.clear();
		assertEquals(info.toString(), 0, api.getViewDetailInfoFromDataConnect("demo", "", "", "demo_code_v", found,
				new GeneralMetaPicker(), true, info));
		assertEquals(2, found.get("demo_code_v").getColumns().size());
		assertNotNull(found.get("demo_code_v").getColumn("demo_text_on_code"));

		Ret ret = new Ret();
		api.getProceduresFromDataConnect("demo", false, ret);
		Meta_Procedure p = api.getProcedureDetailFromDataConnect("demo", "demo_add", true, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		// The key order a, b, c follows the procedure's declared parameter order.
		assertEquals("[a, b, c]", p.getParametersMap().keySet().toString());
		Meta_ProcPara a = (Meta_ProcPara) p.getParameter("a");
		assertEquals(DatabaseMetaData.procedureColumnIn, a.getParaType());
		assertEquals(Types.INTEGER, a.getDataType());
		assertEquals(DatabaseMetaData.procedureColumnOut, ((Meta_ProcPara) p.getParameter("c")).getParaType());
	}

	/** Only a database with a DDL reader (Oracle) gives DDL; MariaDB's picker says so, unknown objects are named. */
	@Test
	public void ddlIsAnsweredByThePickerOfTheDatabase() {
		StringBuffer info = new StringBuffer();
		// The picker for this connection cannot produce DDL, so the call returns null and info
		// names the picker class.
		assertNull(api.getDDL("demo", DbConst.DbObjType.Table, "bca.demo_code_p", "", info));
		assertTrue(info.toString(), info.toString().contains("getDDL is not supported by " + GeneralMetaPicker.class.getName()));
		// info is reset between calls, so each contains check sees only one call's messages.
		info.setLength(0);
		assertNull(api.getDDL("demo", DbConst.DbObjType.View, "bca.no_such_view", "", info));
		assertTrue(info.toString(), info.toString().contains("view bca.no_such_view not exist."));
	}

	/** Sample rows of a query and of a table, cut to the asked number by the dialect's limit. */
	@Test
	public void samplesRowsOfAQueryAndATable() throws Exception {
		Ret ret = new Ret();
		List<QueryColumn> cols = new ArrayList<QueryColumn>();
		// Three rows match, but the limit of 2 keeps the first two by alias, and cols is filled
		// with the result's column metadata.
		List<Object[]> rows = api.getSqlSampleData("demo",
				"select alias, disp_serial from hib_data_connect where alias in ('bca', 'bcalog', 'demo') order by alias", 2,
				cols, ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals("alias", cols.get(0).getName());
		assertEquals(Types.INTEGER, cols.get(1).getType());
		assertEquals(2, rows.size());
		assertEquals("bca", rows.get(0)[0]);
		assertEquals(2, rows.get(1)[1]);

		// The returned pair holds the column list (13 columns of hib_data_connect) at index 0 and
		// the rows, capped at 1, at index 1.
		SRDU rdu = api.metaAPI.getTableSampleData("demo", "hib_data_connect", 1);
		assertTrue(rdu.toString(), rdu.isRetSuccess());
		Object[] data = (Object[]) rdu.getRetObject();
		assertEquals(13, ((List<?>) data[0]).size());
		assertEquals(1, ((List<?>) data[1]).size());
	}

	/** The columns of a query (a closing ';' is dropped); no SQL is a failure. */
	@Test
	public void describesTheColumnsOfAQuery() {
		Ret ret = new Ret();
		// The trailing ';' is accepted, and each column is reachable by name with its
		// java.sql.Types code.
		Meta_Table t = api.getResultMetaFromQuery("demo", "select alias, disp_serial from hib_data_connect;", ret);
		assertTrue(ret.toString(), ret.isRetSuccess());
		assertEquals(2, t.getColumns().size());
		assertEquals(Types.VARCHAR, t.getColumn("alias").getSqlType());
		assertEquals(Types.INTEGER, t.getColumn("disp_serial").getSqlType());

		// An empty query gives null and a failed Ret.
		assertNull(api.getResultMetaFromQuery("demo", "", ret));
		assertFalse(ret.isRetSuccess());
	}

	/** JDBC-to-Java defaults, column type rules (highest priority first), aggregation functions. */
	@Test
	public void servesTypeMaps() {
		StringBuffer info = new StringBuffer();
		Map<Integer, String> defaults = new HashMap<Integer, String>();
		// Maps java.sql.Types codes to Java class names.
		assertEquals(0, api.getJdbc2JavaTypeDefaultMap(true, defaults, info));
		assertEquals("java.lang.Integer", defaults.get(Types.INTEGER));
		assertEquals("java.sql.Timestamp", defaults.get(Types.TIMESTAMP));

		List<DaJdbcFieldAttrReg> rules = new ArrayList<DaJdbcFieldAttrReg>();
		assertEquals(0, api.getDaJdbcFieldAttrRegs(false, rules, info));
		// Eight rules in priority order: "bigint" comes first and the catch-all "*" comes last.
		assertEquals(8, rules.size());
		assertEquals("bigint", rules.get(0).getFieldDataTypePattern());
		assertEquals("*", rules.get(7).getFieldDataTypePattern());

		List<DcAggregationFunction> funcs = new ArrayList<DcAggregationFunction>();
		assertEquals(0, api.getAggregationFunctions(true, funcs, info));
		Set<String> names = new HashSet<String>();
		for (DcAggregationFunction f : funcs) {
			names.add(f.getFuncName());
		}
		// Compared as sets, so order and repeats among the returned functions do not matter.
		assertEquals(new HashSet<String>(Arrays.asList("avg", "count", "max", "min", "sum")), names);
	}

	/** A generated POJO is compiled; the Hibernate check itself is retired, so the test fails with that word. */
	@Test
	public void testPojoCompilesAndReportsTheRetiredCheck() {
		StringBuffer info = new StringBuffer();
		// Valid source that compiles, so the -1 comes from the retired check, whose message lands
		// in info.
		String src = "package metatest; public class Pojo1 implements java.io.Serializable {"
				+ " private int id; public int getId() { return id; } public void setId(int id) { this.id = id; } }";
		assertEquals(-1, api.testPojo("demo", "metatest", "Pojo1", src, "<hibernate-mapping/>", info));
		assertTrue(info.toString(), info.toString().contains("checkPoClassLoaded在4.3.0 版本后不再支持"));

		info.setLength(0);
		// "int x = ;" does not compile, and the error in info names Pojo2.java.
		assertEquals(-1, api.testPojo("demo", "metatest", "Pojo2", "package metatest; public class Pojo2 { int x = ; }",
				"<hibernate-mapping/>", info));
		assertTrue(info.toString(), info.toString().contains("Pojo2.java"));
	}

	/** A pojo added to a data registration gets its version record in the registration's domain. */
	@Test
	public void addsAPojosVersionInTheRegistrationsDomain() {
		// addDaHibPojo returns the version record, which takes domain 5 from the registration.
		assertEquals(5, new DaDataReg(5, "d1").addDaHibPojo(new DaHibPojo(5, "d1", 1)).getDomainId());
	}

	/** Unique resource names come from the resourceCreatorClass of the connection. */
	@Test
	public void namesUniqueResourcesThroughTheConnectionsCreator() {
		// meta_res names SuffixResourceCreator as its resource creator and uses demo's arguments
		// to reach the database.
		HibDataConnect h = new HibDataConnect(1, "meta_res", "res", "test", new Timestamp(System.currentTimeMillis()), 96,
				SuffixResourceCreator.class.getName(), null, false, false, true, false, "MetaServiceTest");
		h.setArgValues(demoArgs());
		assertTrue(api.saveHdcProperties(h).isRetSuccess());
		try {
			StringBuffer info = new StringBuffer();
			Object first = api.getUniqueResource("meta_res", "order", "seq", null, "test", info);
			Object second = api.getUniqueResource("meta_res", "order", "seq", null, "test", info);
			assertTrue(info.toString(), String.valueOf(first).startsWith("order:seq-"));
			// Two calls with the same arguments must give different names, both starting with
			// "order:seq-".
			assertFalse(first.equals(second));

			info.setLength(0);
			// demo has no resource creator, so the call returns null and says so in info.
			assertNull(api.getUniqueResource("demo", "order", "seq", null, "test", info));
			assertTrue(info.toString(), info.toString().contains("resourceCreatorClass is null"));
		} finally {
			api.removeHDC("meta_res");
		}
	}

	/** File-list records are added once each and listed back, all of them, also by a query without a where clause. */
	@Test
	public void recordsAndListsFiles() throws Exception {
		// Reads the connection settings of config/bca-hibernate.properties to open a direct JDBC
		// connection beside the service, used to create, count and drop the table.
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("config/bca-hibernate.properties");
		p.load(in);
		in.close();
		Connection con = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
				p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
		Statement st = con.createStatement();
		// The table is created if absent and emptied, so the counts below start from zero.
		st.executeUpdate("create table if not exists meta_test_files (file_path varchar(200), proj_home varchar(200),"
				+ " model_type varchar(20), visite_url varchar(200))");
		st.executeUpdate("delete from meta_test_files");
		try {
			// For ADD, index 0 is a four-parameter existence check and index 1 is the insert; the
			// second ADD must insert nothing, which the count of 2 below confirms.
			String[] sqls = { "select * from meta_test_files where file_path=? and proj_home=? and model_type=? and visite_url=?",
					"insert into meta_test_files (file_path, proj_home, model_type, visite_url) values (?, ?, ?, ?)" };
			Set<FilesInfo> files = new HashSet<FilesInfo>();
			files.add(new FilesInfo("a.flow", "/p1", "flow", "http://h/a"));
			files.add(new FilesInfo("b.flow", "/p1", "flow", "http://h/b"));
			Ret ret = new Ret();
			api.manageUserInfo("demo", sqls, "ADD", files, ret);
			assertTrue(ret.toString(), ret.isRetSuccess());
			api.manageUserInfo("demo", sqls, "ADD", files, ret);
			assertTrue(ret.toString(), ret.isRetSuccess());

			// For QUERY, only the single select is given, with no parameters.
			String[] query = { "select file_path, proj_home, model_type, visite_url from meta_test_files where proj_home='/p1'" };
			Set<FilesInfo> listed = api.manageUserInfo("demo", query, "QUERY", new HashSet<FilesInfo>(), ret);
			assertTrue(ret.toString(), ret.isRetSuccess());
			Set<String> paths = new HashSet<String>();
			for (FilesInfo f : listed) {
				paths.add(f.getFilePath());
			}
			assertEquals(new HashSet<String>(Arrays.asList("a.flow", "b.flow")), paths);
			String[] all = { "select file_path, proj_home, model_type, visite_url from meta_test_files" };
			listed = api.manageUserInfo("demo", all, "QUERY", new HashSet<FilesInfo>(), ret);
			assertTrue(ret.toString(), ret.isRetSuccess());
			assertEquals(2, listed.size());
			java.sql.ResultSet rs = st.executeQuery("select count(*) from meta_test_files");
			rs.next();
			assertEquals(2, rs.getInt(1));

			// One statement succeeds, and an empty array is reported as failure.
			api.manageUserInfo2("demo", new String[] { "select count(*) from meta_test_files" }, ret);
			assertTrue(ret.toString(), ret.isRetSuccess());
			api.manageUserInfo2("demo", new String[0], ret);
			assertFalse(ret.isRetSuccess());
		} finally {
			// The table is dropped and the connection closed even when an assertion fails.
			st.executeUpdate("drop table meta_test_files");
			con.close();
		}
	}

	/** The name of the password coder is the one in bca-config.xml. */
	@Test
	public void namesThePasswordCoder() {
		Ret ret = new Ret();
		// The service's answer must equal the coder named in the local PubConfig.
		assertEquals(PubConfig.getConfig().getPasswordFactory(), api.getPasswordFactory(ret));
		assertTrue(ret.isRetSuccess());
	}
}
