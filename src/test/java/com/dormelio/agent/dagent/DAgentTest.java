package com.dormelio.agent.dagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.test.FlowBuilder;
import com.dormelio.test.Programs;

/**
 * The data agent's jobs as the system runs them: base, meta, ps, bwe and dagent join each other;
 * each test builds a flow (start, the data node, a long delay that holds the instance), runs it
 * on the engine, waits for the data node to commit, and reads the result from the flow variables
 * and the database (data connection "dadb" = the database bca).
 */
public class DAgentTest {
	static final String[] PROGRAMS = { "com.dormelio.base.BcaBase", "com.dormelio.service.meta.MetaService",
			"com.dormelio.service.ps.PersistService", "com.dormelio.bwe.Bwe", "com.dormelio.agent.dagent.DAgent" };
	static final Process[] procs = new Process[PROGRAMS.length];
	static WfBaseClientApi wfbase;
	static BweClientApi bweApi;
	static Connection db;
	static int flowSerial = 0;
	static final java.util.Map<FlowBuilder, String> flowNames = new java.util.HashMap<FlowBuilder, String>();

	@BeforeClass
	public static void up() throws Exception {
		Programs.startAll(procs, 90, PROGRAMS);
		wfbase = new WfBaseClientApi();
		assertTrue(wfbase.connectServer(3, 1000).isRetSuccess());
		bweApi = new BweClientApi();
		assertTrue(bweApi.connectServer(3, 1000).isRetSuccess());
		db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/bca", "bca", "bca");
		// the agent registers its notify handler with bwe right after binding its name
		Thread.sleep(2000);
	}

	@AfterClass
	public static void down() throws Exception {
		if (db != null) {
			db.close();
		}
		Programs.stopAll(procs, PROGRAMS);
	}

	// ------------------------------------------------------------------ flows

	/** A flow: Start -> the data node "n" (activity of the subject "s") -> "hold" (a delay of an hour). */
	static FlowBuilder flow(String templateId, String activityId, String... nodeProps) {
		String[] node = new String[nodeProps.length + 2];
		node[0] = "n";
		node[1] = activityId;
		System.arraycopy(nodeProps, 0, node, 2, nodeProps.length);
		return chain(templateId, new String[0], node);
	}

	/**
	 * A flow: Start -> the nodes {name, activity, props...} of the subject "s" (with the given
	 * properties) in turn -> "hold" (a delay of an hour). The test waits for the last node, "n".
	 */
	static FlowBuilder chain(String templateId, String[] subjectProps, String[]... nodes) {
		String name = "com.dormelio.test.dagent.F" + System.currentTimeMillis() % 1000000 + "_" + (++flowSerial);
		FlowBuilder fb = new FlowBuilder(wfbase, name);
		flowNames.put(fb, name);
		fb.subject("s", templateId, subjectProps);
		fb.node("start", "sys", "Start");
		String prev = "start";
		for (String[] n : nodes) {
			fb.node(n[0], "s", n[1], java.util.Arrays.copyOfRange(n, 2, n.length));
			fb.conn(prev + "_" + n[0], prev, n[0], "", "", 1);
			prev = n[0];
		}
		fb.node("hold", "sys", "Delay", "delayLen=00D 01H 00M");
		fb.conn(prev + "_hold", prev, "hold", "", "", 1);
		return fb;
	}

	static void bindIn(FlowBuilder fb, String key, String javaType, String expression, int dispSerial, String additionalInfo) {
		bindIn(fb, "n", key, javaType, expression, dispSerial, additionalInfo);
	}

	static void bindOut(FlowBuilder fb, String key, String javaType, String targetVar, int dispSerial, String additionalInfo) {
		bindOut(fb, "n", key, javaType, targetVar, dispSerial, additionalInfo);
	}

	static void bindIn(FlowBuilder fb, String node, String key, String javaType, String expression, int dispSerial, String additionalInfo) {
		WfNodeRt n = fb.getNode(node);
		n.runtimePropBindList_Input.put(key, new WfNodeRuntimePropBindI(1, fb.getFlowId(), 0, n.getNodeId(), key, javaType, javaType,
				expression, dispSerial, "d", "", additionalInfo, ""));
	}

	static void bindOut(FlowBuilder fb, String node, String key, String javaType, String targetVar, int dispSerial, String additionalInfo) {
		WfNodeRt n = fb.getNode(node);
		n.runtimePropBindList_Output.put(key, new WfNodeRuntimePropBindO(1, fb.getFlowId(), 0, n.getNodeId(), key, javaType, javaType,
				targetVar, dispSerial, "d", "", additionalInfo, ""));
	}

	/** Saves the flow and deploys it on the engine; returns the save serial. */
	static int deploy(FlowBuilder fb) {
		int serial = fb.save();
		Ret r = bweApi.uploadFlowVerBuild(fb.getFlowId(), serial);
		assertTrue(r.getInfoString(), r.isRetSuccess());
		return serial;
	}

	/** Deploys and starts the flow, waits until the node "n" has committed; returns the instance id. */
	static int run(FlowBuilder fb, WfProperties inArgs) throws Exception {
		return start(fb, deploy(fb), inArgs);
	}

	/** Starts an instance of a deployed flow, waits until the node "n" has committed; returns the instance id. */
	static int start(FlowBuilder fb, int serial, WfProperties inArgs) throws Exception {
		StringBuffer info = new StringBuffer();
		List<String> failed = new ArrayList<String>();
		int inst = bweApi.createTopInstance(fb.getFlowId(), serial, 0, inArgs == null ? new WfProperties() : inArgs, failed, info);
		assertTrue("createTopInstance: " + info, inst > 0);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Object ret = var(inst, "n.runRet");
			if (ret != null && !"".equals(ret)) {
				return inst;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("node n of instance " + inst + " did not commit");
	}

	/** Input arguments "key=value[:type]". */
	static WfProperties in(String... args) {
		WfProperties p = new WfProperties();
		for (String a : args) {
			int eq = a.indexOf('=');
			String k = a.substring(0, eq), v = a.substring(eq + 1);
			char type = 's';
			if (v.length() >= 2 && v.charAt(v.length() - 2) == ':') {
				type = v.charAt(v.length() - 1);
				v = v.substring(0, v.length() - 2);
			}
			p.setProp(k, v, type);
		}
		return p;
	}

	/** Runs the flow, reads n.runRet, n.runInfo and the given variables, and ends the instance. */
	static java.util.Map<String, String> result(FlowBuilder fb, WfProperties inArgs, String... vars) throws Exception {
		int inst = run(fb, inArgs);
		try {
			java.util.Map<String, String> m = new java.util.HashMap<String, String>();
			m.put("runRet", str(inst, "n.runRet"));
			m.put("runInfo", str(inst, "n.runInfo"));
			for (String v : vars) {
				m.put(v, str(inst, v));
			}
			return m;
		} finally {
			end(inst);
		}
	}

	static void assertRet(String runRet, java.util.Map<String, String> r) {
		assertEquals(r.get("runInfo"), runRet, r.get("runRet"));
	}

	static Object var(int inst, String name) {
		return bweApi.getVarValue(inst, name, new Ret());
	}

	static String str(int inst, String name) {
		Object o = var(inst, name);
		return o == null ? null : o.toString();
	}

	static void end(int inst) {
		bweApi.killInstance(inst, new Ret());
	}

	static void sql(String s) throws Exception {
		try (Statement st = db.createStatement()) {
			st.execute(s);
		}
	}

	static String one(String s) throws Exception {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(s)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	// ------------------------------------------------------------------ jobs

	/** The first row of a query, with a bound parameter, into flow variables; no row gives ResultEmpty. */
	@Test
	public void queryOneRow() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_person (id INT PRIMARY KEY, name VARCHAR(40), age INT)");
		sql("DELETE FROM dag_person");
		sql("INSERT INTO dag_person VALUES (1, 'Ann', 31), (2, 'Bob', 42)");

		FlowBuilder fb = flow("jdbc", "BQuery", "sql=select name, age from dag_person where id = ?");
		fb.vars("inArgs", "id=0:i");
		fb.vars("flow", "name=", "age=0:i");
		bindIn(fb, "id", "int", "inArgs.id", 1, "");
		bindOut(fb, "name", "String", "flow.name", 1, "");
		bindOut(fb, "age", "int", "flow.age", 2, "");
		int serial = deploy(fb);

		int inst = start(fb, serial, in("id=2:i"));
		try {
			assertEquals(str(inst, "n.runInfo"), "success", str(inst, "n.runRet"));
			assertEquals("Bob", str(inst, "flow.name"));
			assertEquals("42", str(inst, "flow.age"));
		} finally {
			end(inst);
		}
		inst = start(fb, serial, in("id=9:i"));
		try {
			assertEquals("ResultEmpty", str(inst, "n.runRet"));
			assertEquals("", str(inst, "flow.name"));
		} finally {
			end(inst);
		}
	}

	/** A connection routes on the result of a data node (runRet, seeded with the activity): an empty query takes its ResultEmpty route. */
	@Test
	public void routeOnResult() throws Exception {
		persons();
		FlowBuilder fb = chain("jdbc", new String[0], new String[] { "q", "BQuery", "sql=select name from dag_person where id = 9" },
				new String[] { "n", "TestConnection" });
		fb.fvb.getConnection("q_n").getPojo().setSnRetvalues("ResultEmpty");
		assertRet("success", result(fb, null));
	}

	/** An update with bound parameters reports its row count; DDL runs as written. */
	@Test
	public void executeSql() throws Exception {
		FlowBuilder fb = flow("jdbc", "BSql", "sql=create table if not exists dag_note (id int primary key, txt varchar(40))");
		assertRet("success", result(fb, null));
		sql("DELETE FROM dag_note");
		sql("INSERT INTO dag_note VALUES (1, 'a'), (2, 'b'), (3, 'c')");

		fb = flow("jdbc", "BSql", "sql=update dag_note set txt = ? where id >= ?");
		fb.vars("inArgs", "txt=:s", "from=0:i");
		bindIn(fb, "txt", "String", "inArgs.txt", 1, "");
		bindIn(fb, "from", "int", "inArgs.from", 2, "");
		int inst = run(fb, in("txt=z", "from=2:i"));
		try {
			assertEquals(str(inst, "n.runInfo"), "success", str(inst, "n.runRet"));
			assertEquals("2", str(inst, "n.rowCount"));
		} finally {
			end(inst);
		}
		assertEquals("a,z,z", one("SELECT GROUP_CONCAT(txt ORDER BY id) FROM dag_note"));
	}

	/** One row into a table, the columns named by the input bindings. */
	@Test
	public void insertRow() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_item (code VARCHAR(20) PRIMARY KEY, qty INT)");
		sql("DELETE FROM dag_item");
		FlowBuilder fb = flow("jdbc", "BInsert", "tableName=dag_item");
		fb.vars("inArgs", "code=:s", "qty=0:i");
		bindIn(fb, "code", "String", "inArgs.code", 1, "");
		bindIn(fb, "qty", "int", "inArgs.qty", 2, "");
		assertRet("success", result(fb, in("code=K7", "qty=12:i")));
		assertEquals("12", one("SELECT qty FROM dag_item WHERE code = 'K7'"));
	}

	/** A procedure with bound IN and OUT parameters, placed by their display serials; an OUT value that cannot be read fails the node. */
	@Test
	public void boundProcedure() throws Exception {
		sql("CREATE OR REPLACE PROCEDURE dag_calc(IN a INT, IN b INT, OUT s INT, OUT t VARCHAR(40)) "
				+ "BEGIN SET s = a + b; SET t = CONCAT('sum=', a + b); END");
		FlowBuilder fb = flow("jdbc", "BProcedure", "procName=dag_calc");
		fb.vars("inArgs", "a=0:i", "b=0:i");
		fb.vars("flow", "s=0:i", "t=");
		bindIn(fb, "a", "int", "inArgs.a", 1, "");
		bindIn(fb, "b", "int", "inArgs.b", 2, "");
		bindOut(fb, "s", "int", "flow.s", 3, "Para.SqlType=4");
		bindOut(fb, "t", "String", "flow.t", 4, "Para.SqlType=12");
		int inst = run(fb, in("a=5:i", "b=8:i"));
		try {
			assertEquals(str(inst, "n.runInfo"), "success", str(inst, "n.runRet"));
			assertEquals("13", str(inst, "flow.s"));
			assertEquals("sum=13", str(inst, "flow.t"));
		} finally {
			end(inst);
		}

		// an OUT value that its binding's type cannot read fails the node
		fb = flow("jdbc", "BProcedure", "procName=dag_calc");
		fb.vars("inArgs", "a=0:i", "b=0:i");
		fb.vars("flow", "s=0:i", "t=0:i");
		bindIn(fb, "a", "int", "inArgs.a", 1, "");
		bindIn(fb, "b", "int", "inArgs.b", 2, "");
		bindOut(fb, "s", "int", "flow.s", 3, "Para.SqlType=4");
		bindOut(fb, "t", "int", "flow.t", 4, "Para.SqlType=12");
		assertRet("failure", result(fb, in("a=5:i", "b=8:i")));
	}

	/** A procedure with literal arguments, and a statement run as written. */
	@Test
	public void literalProcedureAndSql() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_log (msg VARCHAR(40))");
		sql("DELETE FROM dag_log");
		sql("CREATE OR REPLACE PROCEDURE dag_put(IN m VARCHAR(40)) BEGIN INSERT INTO dag_log VALUES (m); END");
		assertRet("success", result(flow("jdbc", "Procedure", "procName=dag_put", "inArgs='from proc'"), null));
		assertRet("success", result(flow("jdbc", "SqlExec", "sql=insert into dag_log values ('from sql')"), null));
		assertEquals("from proc,from sql", one("SELECT GROUP_CONCAT(msg ORDER BY msg) FROM dag_log"));

		assertRet("failure", result(flow("jdbc", "SqlExec", "sql=insert into dag_no_such_table values (1)"), null));
	}

	/** The connection's own test statement, and a failing one. */
	@Test
	public void testConnection() throws Exception {
		assertRet("success", result(flow("jdbc", "TestConnection"), null));
		assertRet("failure", result(flow("jdbc", "TestConnection", "testSQL=select * from dag_no_such_table"), null));
	}

	/** A table from the node's SQL template, dropped first when it exists. */
	@Test
	public void createTable() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_made (old INT)");
		FlowBuilder fb = flow("jdbc", "CreateTable", "tableName=dag_made", "dropOnExist=true:b");
		com.dormelio.agent.dagent.jdbc.model.JdbcAct_CreateTable_Model m = new com.dormelio.agent.dagent.jdbc.model.JdbcAct_CreateTable_Model();
		m.setSqlTemplate("create table ${tableName} (id int, label varchar(20))");
		fb.getNode("n").getPojo().setJaxbText(com.dormelio.pub.tools.Jaxbtool.getJaxbtool(m.getClass().getPackage().getName()).zipMarshal(m));
		assertRet("success", result(fb, null));
		assertEquals("id,label", one("SELECT GROUP_CONCAT(column_name ORDER BY ordinal_position) FROM information_schema.columns "
				+ "WHERE table_schema = 'bca' AND table_name = 'dag_made'"));
	}

	/** Beginning a transaction is no longer supported and passes; commit and rollback find no transaction. */
	@Test
	public void transactionNodes() throws Exception {
		assertRet("success", result(flow("jdbc", "JdbcTran"), null));
		java.util.Map<String, String> r = result(flow("jdbc", "JdbcCommit"), null);
		assertRet("failure", r);
		assertTrue(r.get("runInfo"), r.get("runInfo").contains("Transaction is null"));
		assertRet("failure", result(flow("jdbc", "JdbcRollback"), null));
	}

	static void persons() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_person (id INT PRIMARY KEY, name VARCHAR(40), age INT)");
		sql("DELETE FROM dag_person");
		sql("INSERT INTO dag_person VALUES (1, 'Ann', 31), (2, 'Bob', 42), (3, 'Cid', 23)");
	}

	/** A cursor over a query: Next fetches row by row into the bindings of Query, counting rowNo; Close ends it. */
	@Test
	public void tableDataCursor() throws Exception {
		persons();
		FlowBuilder fb = chain("tableData", new String[0],
				new String[] { "q", "Query", "sql=select name, age from dag_person where id <= ? order by id" },
				new String[] { "nx1", "Next" }, new String[] { "nx2", "Next" }, new String[] { "nx3", "Next" },
				new String[] { "n", "Close" });
		fb.vars("flow", "name=", "age=0:i", "first=");
		bindIn(fb, "q", "maxId", "int", "2", 1, "");
		bindOut(fb, "q", "name", "String", "flow.name", 1, "");
		bindOut(fb, "q", "age", "int", "flow.age", 2, "");
		fb.script("nx1_nx2", "onPass", "flow.first = flow.name;");
		int inst = run(fb, null);
		try {
			assertEquals("success", str(inst, "q.runRet"));
			assertEquals("success", str(inst, "nx1.runRet"));
			assertEquals("success", str(inst, "nx2.runRet"));
			assertEquals("ResultEmpty", str(inst, "nx3.runRet"));
			assertEquals("success", str(inst, "n.runRet"));
			assertEquals("Ann", str(inst, "flow.first"));
			assertEquals("Bob", str(inst, "flow.name"));
			assertEquals("42", str(inst, "flow.age"));
			assertEquals("2", str(inst, "s.rowNo"));
		} finally {
			end(inst);
		}
	}

	/** Rows of a query into a queue, its info, a poll into the subject, an add of the subject, clear and destroy. */
	@Test
	public void queues() throws Exception {
		persons();
		String group = "g" + System.nanoTime();
		FlowBuilder fb = chain("simpleData", new String[] { "queueGroup=" + group, "queueName=people", "rtpropLeading=s", "name=", "age=0:i" },
				new String[] { "qry", "SQueueAct_Query", "sql=select name, age from dag_person order by id", "clearBeforeFill=true:b" },
				new String[] { "info1", "SQueueAct_Info" },
				new String[] { "poll", "SQueueAct_Poll" },
				new String[] { "info2", "SQueueAct_Info" },
				new String[] { "add", "SQueueAct_Add" },
				new String[] { "info3", "SQueueAct_Info" },
				new String[] { "clear", "SQueueAct_Clear" },
				new String[] { "info4", "SQueueAct_Info" },
				new String[] { "n", "SQueueAct_Destroy" });
		bindOut(fb, "qry", "name", "String", "s.name", 1, "");
		bindOut(fb, "qry", "age", "int", "s.age", 2, "");
		int inst = run(fb, null);
		try {
			assertEquals(str(inst, "qry.runInfo"), "success", str(inst, "qry.runRet"));
			assertEquals("3", str(inst, "qry.resultRows"));
			assertEquals("3", str(inst, "info1.size"));
			assertEquals("success", str(inst, "poll.runRet"));
			assertEquals("Ann", str(inst, "s.name"));
			assertEquals("31", str(inst, "s.age"));
			assertEquals("2", str(inst, "info2.size"));
			assertEquals("success", str(inst, "add.runRet"));
			assertEquals("3", str(inst, "info3.size"));
			assertEquals("0", str(inst, "info4.size"));
			assertEquals("true", str(inst, "info4.isEmpty"));
			assertEquals("success", str(inst, "n.runRet"));
		} finally {
			end(inst);
		}
	}

	/** A query whose rows cannot be read into the bound types fails, rather than succeeding with a short queue. */
	@Test
	public void queueQueryOfUnreadableRows() throws Exception {
		persons();
		String group = "g" + System.nanoTime();
		FlowBuilder fb = chain("simpleData", new String[] { "queueGroup=" + group, "queueName=people", "rtpropLeading=s", "name=0:i" },
				new String[] { "n", "SQueueAct_Query", "sql=select name from dag_person order by id" });
		bindOut(fb, "name", "int", "s.name", 1, "");
		assertRet("failure", result(fb, null));
	}

	/** A poll of an empty queue answers ResultEmpty; a poll without rtpropLeading fails (and commits). */
	@Test
	public void pollEmptyAndRefused() throws Exception {
		String group = "g" + System.nanoTime();
		assertRet("ResultEmpty", result(chain("simpleData", new String[] { "queueGroup=" + group, "queueName=none", "rtpropLeading=s" },
				new String[] { "n", "SQueueAct_Poll" }), null));
		assertRet("failure", result(chain("simpleData", new String[] { "queueGroup=" + group, "queueName=none" },
				new String[] { "n", "SQueueAct_Poll" }), null));
		// a query into a queue without a queue name fails
		assertRet("failure", result(chain("simpleData", new String[] { "queueGroup=" + group },
				new String[] { "n", "SQueueAct_Query", "sql=select 1" }), null));
	}

	/** The queued rows joined into a text variable by the node model's templates. */
	@Test
	public void combineRows() throws Exception {
		persons();
		String group = "g" + System.nanoTime();
		com.dormelio.agent.dagent.squeue.model.SQueueAct_Combiner_Model m = new com.dormelio.agent.dagent.squeue.model.SQueueAct_Combiner_Model();
		assertTrue(m.createNewVar("tvar_list").isRetSuccess());
		m.getTargetVar("tvar_list").setRowPattern("${s.name}:${s.age};");
		m.getTargetVar("tvar_list").setGlobalPattern("${rows} rows: ${dataBody}");
		m.getUsedSubjVars().add("s.name");
		m.getUsedSubjVars().add("s.age");
		FlowBuilder fb = chain("simpleData", new String[] { "queueGroup=" + group, "queueName=people", "rtpropLeading=s", "name=", "age=0:i" },
				new String[] { "qry", "SQueueAct_Query", "sql=select name, age from dag_person order by id" },
				new String[] { "n", "SQueueAct_Combiner", "tvar_list=" });
		bindOut(fb, "qry", "name", "String", "s.name", 1, "");
		bindOut(fb, "qry", "age", "int", "s.age", 2, "");
		fb.getNode("n").getPojo().setJaxbText(com.dormelio.pub.tools.Serialtool.pushObject(m));
		java.util.Map<String, String> r = result(fb, null, "n.tvar_list");
		assertRet("success", r);
		assertEquals("3 rows: Ann:31;Bob:42;Cid:23;", r.get("n.tvar_list"));
		// at most limitRowsToCombine rows when above 0
		fb.vars("n", "limitRowsToCombine=2:i");
		assertEquals("2 rows: Ann:31;Bob:42;", result(fb, null, "n.tvar_list").get("n.tvar_list"));
	}

	/** An ETL class as the studio makes them: copies the persons older than 30 into a table of the connection dadb. */
	static String copyEtl(String className, String table) {
		return """
				package com.dormelio.test.dagent.etl;

				import java.sql.Statement;
				import java.util.Map;
				import org.hibernate.Session;
				import org.hibernate.Transaction;
				import com.dormelio.agent.dagent.etl.AbstractRuntimeETL;
				import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
				import com.dormelio.db.impl.file.I_FileTableFactory;
				import com.dormelio.pub.db.WfSessionManager;

				public class CLASS extends AbstractRuntimeETL {
					WfSessionManager sm;
					public String[] getExpectAlias() { return new String[] { "dadb" }; }
					public boolean loadFactory(Map<String, WfSessionManager> c, I_FileTableFactory f, StringBuffer rec) {
						sm = c.get("dadb");
						return sm != null;
					}
					public void init() { }
					public void close() { }
					public int execute(DeAct_Etl_LogBean lb) {
						lb.totalProcedures++;
						Session s = sm.getSession(new StringBuffer());
						Transaction tx = s.beginTransaction();
						try (Statement st = s.connection().createStatement()) {
							st.executeUpdate("delete from TABLE");
							int n = st.executeUpdate("insert into TABLE select id, name from dag_person where age > 30");
							tx.commit();
							lb.successProcedures++;
							lb.totalSuccessEtlRows += n;
							lb.retVal = 0;
						} catch (Exception ex) {
							tx.rollback();
							lb.info = ex.toString();
							lb.retVal = -1;
						} finally {
							s.close();
						}
						return lb.retVal;
					}
				}
				""".replace("CLASS", className).replace("TABLE", table);
	}

	static com.dormelio.api.local.DClientApi dagentClient() {
		com.dormelio.api.local.DClientApi c = new com.dormelio.api.local.DClientApi();
		assertTrue(c.reconnectServer().isRetSuccess());
		return c;
	}

	/** An ETL class compiled on the agent and run by name; a failing plan reports its error. */
	@Test
	public void makeAndRunEtlPlan() throws Exception {
		persons();
		sql("CREATE TABLE IF NOT EXISTS dag_copy (id INT, name VARCHAR(40))");
		sql("DELETE FROM dag_copy");
		com.dormelio.api.local.DClientApi c = dagentClient();
		StringBuffer info = new StringBuffer();
		assertEquals(info.toString(), 0, c.makeDeClass("com.dormelio.test.dagent.etl", "CopyPersons", copyEtl("CopyPersons", "dag_copy"), info));
		ArrayList<String> errs = new ArrayList<String>();
		info.setLength(0);
		assertEquals(info.toString(), 0, c.runEtlPlan("com.dormelio.test.dagent.etl", "CopyPersons", errs, info));
		assertEquals("Ann,Bob", one("SELECT GROUP_CONCAT(name ORDER BY id) FROM dag_copy"));

		info.setLength(0);
		assertEquals(info.toString(), 0, c.makeDeClass("com.dormelio.test.dagent.etl", "CopyBad", copyEtl("CopyBad", "dag_no_such_table"), info));
		info.setLength(0);
		assertTrue(c.runEtlPlan("com.dormelio.test.dagent.etl", "CopyBad", errs, info) < 0);
		assertEquals(1, errs.size());
		assertTrue(errs.get(0), errs.get(0).contains("dag_no_such_table"));
	}

	/** The listed ETL classes run in turn; their errors are counted into the node's variables. */
	@Test
	public void flowVarAudit() throws Exception {
		persons();
		sql("CREATE TABLE IF NOT EXISTS dag_copy2 (id INT, name VARCHAR(40))");
		com.dormelio.api.local.DClientApi c = dagentClient();
		StringBuffer info = new StringBuffer();
		assertEquals(info.toString(), 0, c.makeDeClass("com.dormelio.test.dagent.etl", "AuditOk", copyEtl("AuditOk", "dag_copy2"), info));
		assertEquals(info.toString(), 0, c.makeDeClass("com.dormelio.test.dagent.etl", "AuditBad", copyEtl("AuditBad", "dag_no_such_table"), info));
		java.util.Map<String, String> r = result(flow("de", "FlowVarAudit", "etlRuntimeClass=com.dormelio.test.dagent.etl.AuditOk"), null,
				"n.errors");
		assertRet("success", r);
		assertEquals("0", r.get("n.errors"));
		r = result(flow("de", "FlowVarAudit", "etlRuntimeClass=com.dormelio.test.dagent.etl.AuditOk;com.dormelio.test.dagent.etl.AuditBad;"
				+ "com.dormelio.test.dagent.etl.NoSuchClass"), null, "n.errors", "n.errInfoList");
		assertRet("failure", r);
		assertEquals("2", r.get("n.errors"));
		assertTrue(r.get("n.errInfoList"), r.get("n.errInfoList").contains("dag_no_such_table"));
	}

	/** An audited ETL class that throws still ends the node, as a failure. */
	@Test
	public void flowVarAuditOfAThrowingPlan() throws Exception {
		com.dormelio.api.local.DClientApi c = dagentClient();
		StringBuffer info = new StringBuffer();
		String throwing = copyEtl("AuditThrows", "dag_copy2").replace("lb.totalProcedures++;",
				"lb.totalProcedures++; if (sm != null) throw new IllegalStateException(\"plan stopped\");");
		assertEquals(info.toString(), 0, c.makeDeClass("com.dormelio.test.dagent.etl", "AuditThrows", throwing, info));
		assertRet("failure", result(flow("de", "FlowVarAudit", "etlRuntimeClass=com.dormelio.test.dagent.etl.AuditThrows"), null));
	}

	/** A procedure called over RMI with IN and OUT parameters by display serial; the OUT values come back, or the call fails when one cannot be read. */
	@Test
	public void execProcedure() throws Exception {
		sql("CREATE OR REPLACE PROCEDURE dag_calc(IN a INT, IN b INT, OUT s INT, OUT t VARCHAR(40)) "
				+ "BEGIN SET s = a + b; SET t = CONCAT('sum=', a + b); END");
		java.util.Map<Integer, com.dormelio.agent.RuntimeBindedPropValue_Input> in = new java.util.TreeMap<>();
		java.util.Map<Integer, com.dormelio.agent.RuntimeBindedPropValue_Output> out = new java.util.TreeMap<>();
		com.dormelio.agent.RuntimeBindedPropValue_Input a = new com.dormelio.agent.RuntimeBindedPropValue_Input("a", "int", "int", "", 1, "d", "", "");
		a.setCurrentValue(20);
		com.dormelio.agent.RuntimeBindedPropValue_Input b = new com.dormelio.agent.RuntimeBindedPropValue_Input("b", "int", "int", "", 2, "d", "", "");
		b.setCurrentValue(22);
		in.put(1, a);
		in.put(2, b);
		out.put(3, new com.dormelio.agent.RuntimeBindedPropValue_Output("s", "int", "int", "flow.s", 3, "d", "", "Para.SqlType=4"));
		out.put(4, new com.dormelio.agent.RuntimeBindedPropValue_Output("t", "String", "String", "flow.t", 4, "d", "", "Para.SqlType=12"));
		Ret ret = new Ret();
		java.util.Map<Integer, com.dormelio.agent.RuntimeBindedPropValue_Output> got = dagentClient().execProcedure("dadb", "dag_calc", in, out, 0, ret);
		assertTrue(ret.getInfoString(), ret.isRetSuccess());
		assertEquals(42, got.get(3).getCurrentValue());
		assertEquals("sum=42", got.get(4).getCurrentValue());

		// an OUT value that its binding's type cannot read fails the call
		out.put(4, new com.dormelio.agent.RuntimeBindedPropValue_Output("t", "int", "int", "flow.t", 4, "d", "", "Para.SqlType=12"));
		dagentClient().execProcedure("dadb", "dag_calc", in, out, 0, ret);
		assertTrue(!ret.isRetSuccess());

		dagentClient().execProcedure("nope", "dag_calc", in, out, 0, ret);
		assertTrue(!ret.isRetSuccess());
	}

	/** A data connection reloaded on the agent still serves the nodes; an unknown alias fails. */
	@Test
	public void reloadHdc() throws Exception {
		com.dormelio.api.local.DClientApi c = dagentClient();
		Ret r = c.reloadHdc("dadb");
		assertTrue(r.getInfoString(), r.isRetSuccess());
		assertRet("success", result(flow("jdbc", "TestConnection"), null));
		assertTrue(!c.reloadHdc("nope").isRetSuccess());
	}

	/** The queue filled by a query is drained over RMI, as the engine's batch sub-flow does. */
	@Test
	public void getSQueueData() throws Exception {
		persons();
		String group = "g" + System.nanoTime();
		FlowBuilder fb = chain("simpleData", new String[] { "queueGroup=" + group, "queueName=people", "name=", "age=0:i" },
				new String[] { "n", "SQueueAct_Query", "sql=select name, age from dag_person where age > 30 order by id" });
		bindOut(fb, "n", "name", "String", "s.name", 1, "");
		bindOut(fb, "n", "age", "int", "s.age", 2, "");
		int inst = run(fb, null);
		try {
			assertEquals("2", str(inst, "n.resultRows"));
			Ret ret = new Ret();
			java.util.Queue<WfProperties> q = dagentClient().getSQueueData(group, "people", inst, "s", ret);
			assertTrue(ret.getInfoString(), ret.isRetSuccess());
			assertEquals(2, q.size());
			assertEquals("Ann", q.poll().getPropValAsString("s.name"));
			assertEquals("Bob", q.poll().getPropValAsString("s.name"));
			dagentClient().getSQueueData("", "people", inst, "s", ret);
			assertTrue(!ret.isRetSuccess());
		} finally {
			end(inst);
		}
	}

	/** A data file loaded by SQL*Loader (the stand-in in stubs/ on this database); the counts come from its log. */
	@Test
	public void sqlLoader() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_load (id INT PRIMARY KEY, name VARCHAR(40), age INT)");
		sql("INSERT IGNORE INTO dag_load VALUES (9, 'Old', 1)");
		java.io.File dir = new java.io.File("target/dagtest");
		dir.mkdirs();
		java.nio.file.Files.write(new java.io.File(dir, "persons.txt").toPath(), "1,Ann,31\n2,Bob,42\n2,Dup,50\n".getBytes("UTF-8"));
		String f = dir.getPath() + "/load";
		java.util.Map<String, String> r = result(flow("de", "Sqlldr", "dataFileName=" + dir.getPath() + "/persons.txt", "destTableName=dag_load",
				"fieldSepa=,", "fieldNames=id,name,age", "userid=bca", "password=bca", "tnsname=", "loadMode=TRUNCATE", "batchRows=100:i",
				"ctlFileName=" + f + ".ctl", "logFileName=" + f + ".log", "badFileName=" + f + ".bad", "discardFileName=" + f + ".dsc"), null,
				"n.successLoadedRows", "n.readRecords", "n.rejectedRecords", "n.runWarningFlag");
		assertRet("success", r);
		assertEquals("2", r.get("n.successLoadedRows"));
		assertEquals("3", r.get("n.readRecords"));
		assertEquals("1", r.get("n.rejectedRecords"));
		assertEquals("Ann,Bob", one("SELECT GROUP_CONCAT(name ORDER BY id) FROM dag_load"));

		// INSERT needs an empty table: the loader's message fails the node
		r = result(flow("de", "Sqlldr", "dataFileName=" + dir.getPath() + "/persons.txt", "destTableName=dag_load",
				"fieldSepa=,", "fieldNames=id,name,age", "userid=bca", "password=bca", "loadMode=INSERT",
				"ctlFileName=" + f + ".ctl", "logFileName=" + f + ".log"), null, "n.runWarningFlag");
		assertRet("failure", r);
		assertEquals("true", r.get("n.runWarningFlag"));

		// the seeded <auto> file names: ./sqlldr/sqlldr_<instance>_n.*, the folder made when absent (left by no earlier run)
		new java.io.File("sqlldr").delete();
		r = result(flow("de", "Sqlldr", "dataFileName=" + dir.getPath() + "/persons.txt", "destTableName=dag_load", "fieldNames=id,name,age",
				"userid=bca", "password=bca", "loadMode=TRUNCATE", "clearTempFilesFlag=true:b"), null, "n.successLoadedRows");
		assertRet("success", r);
		assertEquals("2", r.get("n.successLoadedRows"));
	}

	/** An ETL plan run by its node: the file named by a flow variable (a text file table) into a table of dadb. */
	@Test
	public void etlPlanFromTextFile() throws Exception {
		java.io.File dir = new java.io.File("target/dagtest");
		dir.mkdirs();
		java.io.File data = new java.io.File(dir, "etl.txt");
		java.nio.file.Files.write(data.toPath(), "1,Ann,31\n2,Bob,42\n".getBytes("UTF-8"));
		etlFromFile(data, 901, "DagPersons", com.dormelio.db.meta.file.model.Meta_FileTableDataModel.FILE_TYPE_TEXT,
				new com.dormelio.db.meta.file.model.Meta_TextFileDataModel(), false);
		// the same plan run by name over RMI gets the file table factory too
		etlFromFile(data, 901, "DagPersons", com.dormelio.db.meta.file.model.Meta_FileTableDataModel.FILE_TYPE_TEXT,
				new com.dormelio.db.meta.file.model.Meta_TextFileDataModel(), true);
		// a model with the column names on the first line: the title line is no record
		java.nio.file.Files.write(data.toPath(), "id,name,age\n1,Ann,31\n2,Bob,42\n".getBytes("UTF-8"));
		com.dormelio.db.meta.file.model.Meta_TextFileDataModel tm = new com.dormelio.db.meta.file.model.Meta_TextFileDataModel();
		tm.setColNamesOnFirstLine(true);
		etlFromFile(data, 901, "DagPersons", com.dormelio.db.meta.file.model.Meta_FileTableDataModel.FILE_TYPE_TEXT, tm, false);
	}

	/** An ETL plan with an Excel file table: the sheet chosen by name, read from the model's start cell (below the titles, right of a label column). */
	@Test
	public void etlPlanFromExcelFile() throws Exception {
		java.io.File dir = new java.io.File("target/dagtest");
		dir.mkdirs();
		java.io.File data = new java.io.File(dir, "etl.xls");
		jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(data);
		Object[][][] sheets = { { { "#", "id", "name", "age" }, { "r9", 9, "Zed", 99 } },
				{ { "#", "id", "name", "age" }, { "r1", 1, "Ann", 31 }, { "r2", 2, "Bob", 42 } } };
		for (int s = 0; s < sheets.length; s++) {
			jxl.write.WritableSheet sh = wb.createSheet(s == 0 ? "old" : "persons", s);
			for (int y = 0; y < sheets[s].length; y++) {
				for (int x = 0; x < sheets[s][y].length; x++) {
					Object v = sheets[s][y][x];
					sh.addCell(v instanceof Integer ? new jxl.write.Number(x, y, (Integer) v) : new jxl.write.Label(x, y, (String) v));
				}
			}
		}
		wb.write();
		wb.close();
		com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel xm = new com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel();
		xm.setSheetSelectMode(com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_SheetSelectMode.BySheetName);
		xm.setDataSheetName("persons");
		xm.setStartCoordinate_x(2);
		xm.setStartCoordinate_y(2);
		etlFromFile(data, 902, "DagPersonsXls", com.dormelio.db.meta.file.model.Meta_FileTableDataModel.FILE_TYPE_EXCEL, xm, false);
	}

	/**
	 * A file table (columns id, name, age) stored with the given type and model in meta_file_table, and its record
	 * parser class com.dormelio.meta.file.parser.<fileTableName> compiled on the agent; colToString is the parser's
	 * expression for writing a column.
	 */
	static void fileTable(int fileTableId, String fileTableName, int fileType, com.dormelio.db.meta.file.model.Meta_FileDataModel fm,
			String colToString) throws Exception {
		// the file table: its model (columns, separator or sheet) in meta_file_table, and its record parser class
		fm.getColumns().put("id", new com.dormelio.db.meta.unit.Meta_DbColumn(4, "int", "id", 10, 0, false, true, false, false, "", "int"));
		fm.getColumns().put("name", new com.dormelio.db.meta.unit.Meta_DbColumn(12, "varchar", "name", 40, 0, false, true, false, false, "", "String"));
		fm.getColumns().put("age", new com.dormelio.db.meta.unit.Meta_DbColumn(4, "int", "age", 10, 0, false, true, false, false, "", "int"));
		byte[] jaxb = com.dormelio.pub.tools.Jaxbtool.getJaxbtool(fm.getClass().getPackage().getName()).zipMarshal(fm);
		try (java.sql.PreparedStatement ps = db.prepareStatement("DELETE FROM meta_file_table WHERE file_table_id = ?")) {
			ps.setInt(1, fileTableId);
			ps.executeUpdate();
		}
		try (java.sql.PreparedStatement ps = db.prepareStatement(
				"INSERT INTO meta_file_table (domain_id, file_table_id, file_table_name, file_type, jaxb_text, update_time) VALUES (1, ?, ?, ?, ?, NOW())")) {
			ps.setInt(1, fileTableId);
			ps.setString(2, fileTableName);
			ps.setInt(3, fileType);
			ps.setBytes(4, jaxb);
			ps.executeUpdate();
		}
		StringBuffer info = new StringBuffer();
		assertEquals(info.toString(), 0, dagentClient().makeDeClass("com.dormelio.meta.file.parser", fileTableName, """
				package com.dormelio.meta.file.parser;

				import java.util.List;
				import com.dormelio.db.impl.file.I_FileTableFormatReader;
				import com.dormelio.db.impl.file.I_FileTableRecordParser;

				public class NAME implements I_FileTableRecordParser {
					public boolean formatCheckScript(I_FileTableFormatReader r, StringBuffer errInfo) { return true; }
					public boolean recordCheckScript(int lineNo, String lineText, List<String> cols, StringBuffer info) { return true; }
					public Object convertCol(int col, String text) { return col == 2 ? text : Integer.valueOf(text.trim()); }
					public boolean passReadFilter(int lineno, String lineText) { return true; }
					public String colToString(int col, Object obj) { return TOSTRING; }
				}
				""".replace("NAME", fileTableName).replace("TOSTRING", colToString), info));
	}

	/**
	 * A flow whose ETL node "n" has the tables made by tables (the file table's file name bound to the flow variable
	 * flow.file = file), and its class <flow>_p.ETL_n compiled on the agent: execute() opens a session s of dadb,
	 * counts a procedure and runs body, which sets lb and returns lb.retVal.
	 */
	static FlowBuilder etlNode(java.io.File file, java.util.function.Consumer<com.dormelio.agent.dagent.etl.model.EtlDataModel> tables,
			String body) throws Exception {
		FlowBuilder fb = flow("de", "ETL");
		fb.vars("flow", "file=" + file.getPath());
		com.dormelio.agent.dagent.etl.model.EtlDataModel m = new com.dormelio.agent.dagent.etl.model.EtlDataModel();
		m.getProperties().setProp("recordErrorPolicy", "AbortAll");
		tables.accept(m);
		fb.getNode("n").getPojo().setJaxbText(com.dormelio.pub.tools.Jaxbtool.getJaxbtool(m.getClass().getPackage().getName()).zipMarshal(m));
		String pkg = com.dormelio.agent.dagent.etl.pub.Detools.getEtlPackageName(flowNames.get(fb), "n");
		StringBuffer info = new StringBuffer();
		assertEquals(info.toString(), 0, dagentClient().makeDeClass(pkg, "ETL_n", """
				package PKG;

				import java.sql.PreparedStatement;
				import java.sql.ResultSet;
				import java.sql.Statement;
				import java.util.Map;
				import org.hibernate.Session;
				import org.hibernate.Transaction;
				import com.dormelio.agent.dagent.etl.AbstractRuntimeETL;
				import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
				import com.dormelio.db.impl.file.I_FileTableFactory;
				import com.dormelio.db.impl.file.I_FileTableSession;
				import com.dormelio.pub.db.WfSessionManager;

				public class ETL_n extends AbstractRuntimeETL {
					WfSessionManager sm;
					I_FileTableFactory ff;
					public String[] getExpectAlias() { return new String[] { "dadb" }; }
					public boolean loadFactory(Map<String, WfSessionManager> c, I_FileTableFactory f, StringBuffer rec) {
						sm = c.get("dadb");
						ff = f;
						return sm != null && ff != null;
					}
					public void init() { }
					public void close() { }
					public int execute(DeAct_Etl_LogBean lb) {
						lb.totalProcedures++;
						Session s = sm.getSession(new StringBuffer());
				BODY
						return lb.retVal;
					}
				}
				""".replace("PKG", pkg).replace("BODY", body), info));
		return fb;
	}

	/**
	 * Runs an ETL node whose class reads the file table (columns id, name, age; stored with the given type and
	 * model, parser class fileTableName) from the file named by a flow variable into dag_etl of dadb, and checks
	 * the node's totals and the table; or, overRmi, runs the class by name over RMI, which reads data as its default file.
	 */
	static void etlFromFile(java.io.File data, int fileTableId, String fileTableName, int fileType,
			com.dormelio.db.meta.file.model.Meta_FileDataModel fm, boolean overRmi) throws Exception {
		sql("CREATE TABLE IF NOT EXISTS dag_etl (id INT, name VARCHAR(40), age INT)");
		sql("DELETE FROM dag_etl");

		fileTable(fileTableId, fileTableName, fileType, fm, "String.valueOf(obj)");

		// the flow: its ETL node's model binds the file name to a flow variable; the ETL class is <flow>_p.ETL_n
		FlowBuilder fb = etlNode(data, m -> m.createEtlTable("", "", "", fileTableName, com.dormelio.db.DbConst.DbObjType.FileTable, null)
				.getProperties().setProp("fileName", "@bind:flow.file"), """
						Transaction tx = s.beginTransaction();
						try {
							I_FileTableSession fs = ff.getSession(FTID, exLogger, recordErrorPolicy);
							ResultSet rs = fs.openQuery(getDynamicFileName(1, "DATA"), "id,name,age");
							PreparedStatement ps = s.connection().prepareStatement("insert into dag_etl values (?, ?, ?)");
							int n = 0;
							while (rs.next()) {
								ps.setString(1, rs.getString(1));
								ps.setString(2, rs.getString(2));
								ps.setString(3, rs.getString(3));
								n += ps.executeUpdate();
							}
							rs.close();
							ps.close();
							tx.commit();
							lb.successProcedures++;
							lb.totalSuccessEtlRows += n;
							lb.retVal = 0;
						} catch (Exception ex) {
							tx.rollback();
							lb.info = ex.toString();
							lb.retVal = -1;
						} finally {
							s.close();
						}
				""".replace("FTID", String.valueOf(fileTableId)).replace("DATA", data.getPath()));

		if (overRmi) {
			StringBuffer info = new StringBuffer();
			assertEquals(info.toString(), 0, dagentClient().runEtlPlan(com.dormelio.agent.dagent.etl.pub.Detools.getEtlPackageName(
					flowNames.get(fb), "n"), "ETL_n", new ArrayList<String>(), info));
		} else {
			java.util.Map<String, String> r = result(fb, null, "n.totalProcedures", "n.successedProcedures", "n.totalSuccessEtlRows");
			assertRet("success", r);
			assertEquals("1", r.get("n.successedProcedures"));
			assertEquals("2", r.get("n.totalSuccessEtlRows"));
		}
		assertEquals("Ann:31,Bob:42", one("SELECT GROUP_CONCAT(name, ':', age ORDER BY id) FROM dag_etl"));
	}

	/** The table-data procedure node, a placeholder: it commits success, with no run info, after ten seconds. */
	@Test
	public void tableDataProc() throws Exception {
		long t0 = System.currentTimeMillis();
		java.util.Map<String, String> r = result(flow("tableData", "Proc", "procName=dag_calc"), null);
		assertRet("success", r);
		assertEquals("", r.get("runInfo"));
		assertTrue(System.currentTimeMillis() - t0 >= 10000);
	}

	/** The data-set audit node has nothing to audit and completes with success. */
	@Test
	public void dataSetAudit() throws Exception {
		assertRet("success", result(flow("de", "DataSetAudit"), null));
	}

	/** An ETL plan run by its node: rows of a table of dadb into a text file table named by a flow variable. */
	@Test
	public void etlPlanToTextFile() throws Exception {
		persons();
		java.io.File out = new java.io.File("target/dagtest/etl_out.txt");
		out.getParentFile().mkdirs();
		out.delete();

		// the file table: ';' between the columns, their names on the first line; the parser quotes the names
		com.dormelio.db.meta.file.model.Meta_TextFileDataModel tm = new com.dormelio.db.meta.file.model.Meta_TextFileDataModel();
		tm.setColSepaSymbol(";");
		tm.setColNamesOnFirstLine(true);
		fileTable(921, "DagPersonsOut", com.dormelio.db.meta.file.model.Meta_FileTableDataModel.FILE_TYPE_TEXT, tm,
				"col == 2 ? \"'\" + obj + \"'\" : String.valueOf(obj)");

		// the flow: source table 1 (dadb.dag_person), target table 2 (the file table, its file name bound to a flow variable)
		FlowBuilder fb = etlNode(out, m -> {
			m.createEtlTable("dadb", "", "", "dag_person", com.dormelio.db.DbConst.DbObjType.Table, null).setSourceFlag(true);
			com.dormelio.agent.dagent.etl.model.EtlTableBean t = m.createEtlTable("", "", "", "DagPersonsOut", com.dormelio.db.DbConst.DbObjType.FileTable, null);
			t.setTargetFlag(true);
			t.getProperties().setProp("fileName", "@bind:flow.file");
		}, """
						try (Statement st = s.connection().createStatement()) {
							I_FileTableSession fs = ff.getSession(921, exLogger, recordErrorPolicy);
							fs.openWriter(getDynamicFileName(2, "none.txt"), false);
							fs.writeTitle();
							PreparedStatement ps = fs.prepareStatement("name,age,id");
							ResultSet rs = st.executeQuery("select name, age, id from dag_person where age > 30 order by id");
							while (rs.next()) {
								for (int i = 1; i <= 3; i++) {
									ps.setString(i, rs.getString(i));
								}
								ps.addBatch();
							}
							int n = ps.executeBatch()[0];
							rs.close();
							ps.close();
							fs.close();
							lb.successProcedures++;
							lb.totalSuccessEtlRows += n;
							lb.retVal = 0;
						} catch (Exception ex) {
							lb.info = ex.toString();
							lb.retVal = -1;
						} finally {
							s.close();
						}
				""");

		java.util.Map<String, String> r = result(fb, null, "n.successedProcedures", "n.totalSuccessEtlRows");
		assertRet("success", r);
		assertEquals("1", r.get("n.successedProcedures"));
		assertEquals("2", r.get("n.totalSuccessEtlRows"));
		// the title, then each row in the model's column order, whatever the order of the statement's columns
		assertEquals("id;name;age\n1;'Ann';31\n2;'Bob';42\n".replace("\n", System.lineSeparator()),
				new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	/** A text file table is read, checked and written in its model's encoding (GB2312), not the platform's; a file it cannot open fails at openWriter. */
	@Test
	public void fileTableInModelEncoding() throws Exception {
		com.dormelio.db.meta.file.model.Meta_TextFileDataModel tm = new com.dormelio.db.meta.file.model.Meta_TextFileDataModel();
		tm.getColumns().put("id", new com.dormelio.db.meta.unit.Meta_DbColumn(4, "int", "id", 10, 0, false, true, false, false, "", "int"));
		tm.getColumns().put("name", new com.dormelio.db.meta.unit.Meta_DbColumn(12, "varchar", "name", 40, 0, false, true, false, false, "", "String"));
		tm.getColumns().put("age", new com.dormelio.db.meta.unit.Meta_DbColumn(4, "int", "age", 10, 0, false, true, false, false, "", "int"));
		tm.rebuildColumnList();
		com.dormelio.db.meta.file.model.Meta_FileTableDataModel dm = new com.dormelio.db.meta.file.model.Meta_FileTableDataModel();
		dm.setTextDataModel(tm);
		com.dormelio.db.impl.file.FileTableSessionImpl fs = new com.dormelio.db.impl.file.FileTableSessionImpl(dm,
				new com.dormelio.db.impl.file.I_FileTableRecordParser() {
					public boolean formatCheckScript(com.dormelio.db.impl.file.I_FileTableFormatReader r, StringBuffer errInfo) {
						return r.getLineText(1).contains("张三");
					}
					public boolean recordCheckScript(int lineNo, String lineText, List<String> cols, StringBuffer info) { return true; }
					public Object convertCol(int col, String text) { return text; }
					public boolean passReadFilter(int lineno, String lineText) { return true; }
					public String colToString(int col, Object obj) { return String.valueOf(obj); }
				});
		java.io.File dir = new java.io.File("target/dagtest");
		dir.mkdirs();
		java.io.File in = new java.io.File(dir, "gb2312.txt");
		java.nio.file.Files.write(in.toPath(), "1,张三,31\n".getBytes("GB2312"));
		ResultSet rs = fs.openQuery(in.getPath(), "id,name,age");
		assertTrue(rs.next());
		assertEquals("张三", rs.getString(2));
		rs.close();

		java.io.File out = new java.io.File(dir, "gb2312_out.txt");
		fs.openWriter(out.getPath(), false);
		java.sql.PreparedStatement ps = fs.prepareStatement("id,name,age");
		ps.setString(1, "2");
		ps.setString(2, "李四");
		ps.setString(3, "40");
		ps.addBatch();
		ps.executeBatch();
		ps.close();
		fs.close();
		assertEquals("2,李四,40" + System.lineSeparator(), new String(java.nio.file.Files.readAllBytes(out.toPath()), "GB2312"));

		// a file in a missing folder fails at openWriter
		org.junit.Assert.assertThrows(java.sql.SQLException.class,
				() -> fs.openWriter(new java.io.File(dir, "no_such_dir/out.txt").getPath(), false));
	}
}
