-- Seed data of the system database `bca` (loaded by scripts/db.sh after db/schema.sql): only the rows that the
-- base server and the engine need to serve templates and run flows. Every statement is INSERT IGNORE, so loading
-- it again keeps rows that already exist. Table and column names are those of the *.hbm.xml mappings; domain 1.

-- ---------------------------------------------------------------------------------------------------------------
-- 1. Deploy data, read by BaseDeployContainer.loadDeployData and handed to bwe (LocalDeployContainer).
-- ---------------------------------------------------------------------------------------------------------------

-- Agent programs. agent_process is the program's getAppName(): bwe notifies an agent under host-app, and the
-- agent registers its notify handler under the same pair.
INSERT IGNORE INTO wf_agent_process_reg (domain_id, agent_process, process_name, help_info) VALUES
(1, 'dagent', 'dagent', 'data agent (com.dormelio.agent.dagent.DAgent)'),
(1, 'magent', 'magent', 'manual task agent (com.dormelio.agent.magent.MAgent)'),
(1, 'timer', 'timer', 'timer agent (com.dormelio.agent.timer.BcaTimer)');

-- Agents. The base keys them by agent_name and bwe looks them up by the agentID of a subject (timer: 'timer') or by
-- agentID_ofMagent of bca-config.xml (default 'magent'), so agent_id and agent_name are the same. 127.0.0.1 stands
-- for this host's address (WfNativeInfo.redirectIpAddr).
INSERT IGNORE INTO wf_agent_reg (domain_id, agent_id, agent_name, agent_process, ip_addr, help_info) VALUES
(1, 'dagent', 'dagent', 'dagent', '127.0.0.1', 'data agent on this host'),
(1, 'magent', 'magent', 'magent', '127.0.0.1', 'manual task agent on this host'),
(1, 'timer', 'timer', 'timer', '127.0.0.1', 'timer agent on this host');

-- Configuration group named by active-config-grp of bca-config.xml (default 'default'), and its settings.
INSERT IGNORE INTO cfg_grp (domain_id, cfg_grp_id, cfg_grp_name, create_time, note) VALUES
(1, 1, 'default', CURRENT_TIMESTAMP, 'default configuration group');

-- Settings.BStudioPassword: the password of the simple login (user "bca") used while bcaAuthCheckEnable is false
-- (WfResWorkspace.setSimplePassword_forLogin, BcaAuthUtil.checkBcaAuth). It is compared as stored while
-- passwordFactory of bca-config.xml is empty. The value "bca" is a plain, non-secret default for a local setup:
-- change it before the system is reachable by others.
INSERT IGNORE INTO cfg_basic_setting (domain_id, cfg_grp_id, para_dir, para_key, val, disp_serial, view_id, create_time, comment_flag, help_info) VALUES
(1, 1, 'Settings', 'BStudioPassword', 'bca', 1, 0, CURRENT_TIMESTAMP, 0, 'simple login password of user bca (default "bca")');

-- ---------------------------------------------------------------------------------------------------------------
-- 2. Subject templates and activity templates, loaded by BaseResContainer (reloadSubjectTemplateDir,
--    loadSubjectTemplates, loadActivities) and served to bwe and the agents.
-- ---------------------------------------------------------------------------------------------------------------

-- One template directory holding the three templates below.
INSERT IGNORE INTO wf_subject_template_dir (domain_id, xpath, parent_xpath, disp_serial, modi_time, note) VALUES
(1, '/bca', '', 1, CURRENT_TIMESTAMP, 'system subject templates');

-- The static subject templates (WfSubjectTemplateReg.staticSubjects): sys holds the engine's own nodes, timer and
-- manual the nodes run by the timer and magent agents. The template name is the lookup key beside the id, so it
-- equals the id.
INSERT IGNORE INTO wf_subject_template_reg (domain_id, subject_template_id, name_prefix, subject_template_name, xpath, parent, abstract_flag, disp_serial, editable, modi_time, note) VALUES
(1, 'sys', 'sys', 'sys', '/bca', '', 0, 1, 0, CURRENT_TIMESTAMP, 'engine nodes, run inside bwe'),
(1, 'manual', 'manual', 'manual', '/bca', '', 0, 2, 0, CURRENT_TIMESTAMP, 'manual task nodes, run by magent'),
(1, 'timer', 'timer', 'timer', '/bca', '', 0, 3, 0, CURRENT_TIMESTAMP, 'timer nodes, run by the timer agent');

-- Own properties of a subject template are stored under the pseudo activity _SUBJECT_
-- (BaseResContainer.loadSubjectTemplateProperties). agentID names the agent that bwe sends the subject's nodes to
-- (AgentRuntimeActivity reads <subject>.agentID) and tells of an ending instance (WfInstance.onInstanceDestroy).
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'timer', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'timer', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0),
(1, 'manual', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'magent', 0, 'c', 1, 0, 0, 'agent told when an instance ends', 0);

-- Activity roots. WfNodeRt.getNodeType follows parent_act up to one of them: system -> 's' (run inside bwe,
-- class AbstractNode), auto -> 'a' (sent to the subject's agent, class CNagent), manual -> 'm' (sent to magent,
-- class CNmanual). flow, inArgs and outArgs are the virtual nodes every flow has (WfFlowBuildRt.initEnv); they
-- are never run. All six are abstract: no node is placed on them.
INSERT IGNORE INTO wf_act_reg (domain_id, subject_template_id, activity_id, name_prefix, activity_name, parent_act, abstract_flag, disp_serial, editable, trail_preview_enable, modi_time, help_info) VALUES
(1, 'sys', 'system', 'system', 'system', '', 1, 1, 0, 0, CURRENT_TIMESTAMP, 'root of the activities run inside bwe'),
(1, 'sys', 'auto', 'auto', 'auto', '', 1, 2, 0, 0, CURRENT_TIMESTAMP, 'root of the activities run by an agent'),
(1, 'sys', 'manual', 'manual', 'manual', '', 1, 3, 0, 0, CURRENT_TIMESTAMP, 'root of the activities run by magent'),
(1, 'sys', 'flow', 'flow', 'flow', '', 1, 4, 0, 0, CURRENT_TIMESTAMP, 'virtual node holding the flow properties'),
(1, 'sys', 'inArgs', 'inArgs', 'inArgs', '', 1, 5, 0, 0, CURRENT_TIMESTAMP, 'virtual node holding the input arguments'),
(1, 'sys', 'outArgs', 'outArgs', 'outArgs', '', 1, 6, 0, 0, CURRENT_TIMESTAMP, 'virtual node holding the output arguments');

-- The engine's built-in nodes. bwe creates them by activity id from its own class pool
-- (EngineManager.loadFuncPoolClass_s); act_implement_class names the same classes.
INSERT IGNORE INTO wf_act_reg (domain_id, subject_template_id, activity_id, name_prefix, activity_name, parent_act, abstract_flag, disp_serial, act_implement_class, editable, trail_preview_enable, modi_time) VALUES
(1, 'sys', 'Start', 'Start', 'Start', 'system', 0, 11, 'com.dormelio.bwe.act.sys.SysAct_Start', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'End', 'End', 'End', 'system', 0, 12, 'com.dormelio.bwe.act.sys.SysAct_End', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'LazyStart', 'LazyStart', 'LazyStart', 'system', 0, 13, 'com.dormelio.bwe.act.sys.SysAct_LazyStart', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysJunc', 'SysJunc', 'SysJunc', 'system', 0, 14, 'com.dormelio.bwe.act.sys.SysAct_Junc', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'Trigger', 'Trigger', 'Trigger', 'system', 0, 15, 'com.dormelio.bwe.act.sys.SysAct_Trigger', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysAct_Anchor', 'SysAct_Anchor', 'SysAct_Anchor', 'system', 0, 16, 'com.dormelio.bwe.act.sys.SysAct_Anchor', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'AndSplit', 'AndSplit', 'AndSplit', 'system', 0, 17, 'com.dormelio.bwe.act.sys.SysAct_AndSplit', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'OrSplit', 'OrSplit', 'OrSplit', 'system', 0, 18, 'com.dormelio.bwe.act.sys.SysAct_OrSplit', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SmoothSplit', 'SmoothSplit', 'SmoothSplit', 'system', 0, 19, 'com.dormelio.bwe.act.sys.SysAct_SmoothSplit', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'AndJoin', 'AndJoin', 'AndJoin', 'system', 0, 20, 'com.dormelio.bwe.act.sys.SysAct_AndJoin', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'OrJoin', 'OrJoin', 'OrJoin', 'system', 0, 21, 'com.dormelio.bwe.act.sys.SysAct_OrJoin', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'Delay', 'Delay', 'Delay', 'system', 0, 22, 'com.dormelio.bwe.act.sys.SysAct_Delay', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'UpdateInstProp', 'UpdateInstProp', 'UpdateInstProp', 'system', 0, 23, 'com.dormelio.bwe.act.sys.SysAct_UpdateInstProp_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysAct_SerialGenerator', 'SysAct_SerialGenerator', 'SysAct_SerialGenerator', 'system', 0, 24, 'com.dormelio.bwe.act.sys.SysAct_SerialGenerator_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysAct_LoopCheck', 'SysAct_LoopCheck', 'SysAct_LoopCheck', 'system', 0, 25, 'com.dormelio.bwe.act.sys.SysAct_LoopCheck_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'Floor', 'Floor', 'Floor', 'system', 0, 26, 'com.dormelio.bwe.act.sys.SysAct_Floor_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SyncSubFlow', 'SyncSubFlow', 'SyncSubFlow', 'system', 0, 27, 'com.dormelio.bwe.act.sys.SysAct_SyncSubFlow', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'AsynSubFlow', 'AsynSubFlow', 'AsynSubFlow', 'system', 0, 28, 'com.dormelio.bwe.act.sys.SysAct_AsynSubFlow', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysAct_BatchSubFlow', 'SysAct_BatchSubFlow', 'SysAct_BatchSubFlow', 'system', 0, 29, 'com.dormelio.bwe.act.sys.SysAct_BatchSubFlow_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'sys', 'SysAct_PubPipedMsg', 'SysAct_PubPipedMsg', 'SysAct_PubPipedMsg', 'system', 0, 30, 'com.dormelio.bwe.act.sys.SysAct_PubPipedMsg_Impl', 0, 0, CURRENT_TIMESTAMP);

-- Timer nodes. The timer agent loads the class of <subject_template_id>.<activity_id> from act_implement_class
-- (AbstractAgentWorkspace.prepareActivity). TimerAct_Start, TimerAct_Quartz and Schedule are start nodes
-- (WfNodeRt.startNodeActIDList); Schedule reads the node's ShSchedule, which the base loads and saves through its
-- complex_data_persister.
INSERT IGNORE INTO wf_act_reg (domain_id, subject_template_id, activity_id, name_prefix, activity_name, parent_act, abstract_flag, disp_serial, act_implement_class, complex_data_persister, editable, trail_preview_enable, modi_time) VALUES
(1, 'timer', 'TimerAct_Start', 'TimerAct_Start', 'TimerAct_Start', 'auto', 0, 1, 'com.dormelio.agent.timer.act.TimerAct_Start_Impl', NULL, 0, 0, CURRENT_TIMESTAMP),
(1, 'timer', 'TimerAct_Quartz', 'TimerAct_Quartz', 'TimerAct_Quartz', 'auto', 0, 2, 'com.dormelio.agent.timer.act.TimerAct_Quartz_Impl', NULL, 0, 0, CURRENT_TIMESTAMP),
(1, 'timer', 'Schedule', 'Schedule', 'Schedule', 'auto', 0, 3, 'com.dormelio.agent.timer.act.TimerAct_Schedule', 'com.dormelio.base.plugin.persist.SchedulePropertyPersister', 0, 0, CURRENT_TIMESTAMP),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'TimerAct_TimeWindowCheck', 'TimerAct_TimeWindowCheck', 'auto', 0, 4, 'com.dormelio.agent.timer.act.TimerAct_TimeWindowCheck', NULL, 0, 0, CURRENT_TIMESTAMP);

-- Manual nodes, run by magent the same way. ManualForm and MApprove are the to-do tasks a person works on
-- (MWorkPool), so they are listed when a flow's following nodes are previewed (trail_preview_enable).
INSERT IGNORE INTO wf_act_reg (domain_id, subject_template_id, activity_id, name_prefix, activity_name, parent_act, abstract_flag, disp_serial, act_implement_class, editable, trail_preview_enable, modi_time) VALUES
(1, 'manual', 'MAct_InitOrder', 'MAct_InitOrder', 'MAct_InitOrder', 'manual', 0, 1, 'com.dormelio.agent.magent.act.MAct_InitOrder_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'manual', 'ManualForm', 'ManualForm', 'ManualForm', 'manual', 0, 2, 'com.dormelio.agent.magent.act.ManualForm_Impl', 0, 1, CURRENT_TIMESTAMP),
(1, 'manual', 'MApprove', 'MApprove', 'MApprove', 'manual', 0, 3, 'com.dormelio.agent.magent.act.MApprove_Impl', 0, 1, CURRENT_TIMESTAMP),
(1, 'manual', 'MDelay', 'MDelay', 'MDelay', 'manual', 0, 4, 'com.dormelio.agent.magent.act.MDelay_Impl', 0, 0, CURRENT_TIMESTAMP),
(1, 'manual', 'MAct_CloseOrder', 'MAct_CloseOrder', 'MAct_CloseOrder', 'manual', 0, 5, 'com.dormelio.agent.magent.act.MAct_CloseOrder_Impl', 0, 0, CURRENT_TIMESTAMP);

-- Return values of the order nodes as their classes set runRet. magent's preview of the next work items walks
-- through a node as succeeded when its activity registers "success" (MWorkPool).
INSERT IGNORE INTO wf_act_ret_values_reg (domain_id, subject_template_id, activity_id, ret_val, pop_priority) VALUES
(1, 'manual', 'MAct_InitOrder', 'success', 10),
(1, 'manual', 'MAct_InitOrder', 'failure', 0),
(1, 'manual', 'MAct_CloseOrder', 'success', 10),
(1, 'manual', 'MAct_CloseOrder', 'successWithWarn', 5),
(1, 'manual', 'MAct_CloseOrder', 'failure', 0);

-- ---------------------------------------------------------------------------------------------------------------
-- 3. Code templates of domain "BCA" (CodeTemplatePool.getPool()), used by FlowScriptCreator when a flow class is
--    generated for nodes with runtime property bindings. Each content's Velocity text is stored zipped
--    (pub.tools.Ziptool: GZIP of the UTF-8 bytes) in tl_template_text_save under syntax_tag_id 0.
--    bca.DynamicNode.Source: Frame goes into the node class CN_<node>; prepareRuntimeBindedProperty is the
--    flow-level method <node>_prepareRuntimeBindedProperty(CN_<node> me, Map) that bwe reaches through the node's
--    prepareRuntimeBindedProperty(Map) when an agent seizes the node (RemoteRuntimeActivity).
--    bca.DynamicNode.VarAction: one statement per input binding, putting the bound value under its runtime
--    property key; an expression containing "return" goes into a flow-level temporary function instead.
-- ---------------------------------------------------------------------------------------------------------------
INSERT IGNORE INTO tl_domain_reg (templ_domain_id, domain_name, disp_serial, note) VALUES
(1, 'BCA', 1, 'built-in code templates');

INSERT IGNORE INTO tl_template_reg (templ_domain_id, templ_id, templ_name, templ_txt_name, path, help_info) VALUES
(1, 1, 'bca.DynamicNode.Source', 'node source', 'bca/DynamicNode', 'frame of a node with runtime property bindings (FlowScriptCreator)'),
(1, 2, 'bca.DynamicNode.VarAction', 'node variable actions', 'bca/DynamicNode', 'statements of the input bindings of a node (FlowScriptCreator)');

INSERT IGNORE INTO tl_template_text_reg (templ_domain_id, templ_id, content_id, syntax_type_id, content_name, content_txt_name, syntax_tag_enable, help_info) VALUES
(1, 1, 1, 0, 'Frame', 'Frame', 0, 'Rendered inside the node class (after its methods) for a node with runtime bindings: overrides prepareRuntimeBindedProperty to call the flow-level method, and updateRuntimeBindedProperty with the output body. Vars: nodeVarName, updateRuntimeBinderPropBody.'),
(1, 1, 2, 0, 'onEnter', 'onEnter', 0, 'Existence checked by FlowScriptCreator; renders nothing.'),
(1, 1, 3, 0, 'onLeft', 'onLeft', 0, 'Existence checked by FlowScriptCreator; renders nothing.'),
(1, 1, 4, 0, 'prepareRuntimeBindedProperty', 'prepareRuntimeBindedProperty', 0, 'Rendered at flow level: the method <node>_prepareRuntimeBindedProperty(CN_<node> me, Map) holding the input binding statements. Vars: nodeVarName, prepareRuntimeBinderPropBody.'),
(1, 2, 1, 0, 'prepareRuntimeBindedProp_TempExternalFunc', 'prepareRuntimeBindedProp_TempExternalFunc', 0, 'Flow-level temporary function for an input binding whose expression contains return. Vars: nodeVarName, runtimePropName, destVarType, internalTempFuncName, tempExtFuncBody.'),
(1, 2, 2, 0, 'prepareRuntimeBindedProperty', 'prepareRuntimeBindedProperty', 0, 'One input binding statement: evaluates the bound expression and puts it under the runtime property key. Vars: nodeVarName, runtimePropName, destVarType, bindedInputExpress.'),
(1, 2, 3, 0, 'prepareRuntimeBindedProperty_UseTempFunc', 'prepareRuntimeBindedProperty_UseTempFunc', 0, 'One input binding statement that calls the temporary function. Vars: nodeVarName, runtimePropName, internalTempFuncName.');
INSERT IGNORE INTO tl_template_text_save (templ_domain_id, templ_id, content_id, syntax_tag_id, content_text) VALUES
(1, 1, 1, 0, X'1F8B08000000000000FFB58F3D4FC3301086F7FE8A77E850A492EE8010EA5E8A5AA96BE5D417E2CAB1ADCBD9288AF2DF710D13A02206A6D3E9EEFD780060B58271210A6AE3B471AF3D7C03E735613E5EC641F1B3EA68BA83B484A46CA41E8A098129E4A9510FE5D458FF766B29914547D27AFDC5E0F829D84527A6A3758E23FDC23E10CB30CB4DF0B44DC46C34952DC4DA9A1392371AD7A48BB34AAA8A626CB551E1612F9C2996D8D6673AC923F827CDA160DC602C49C0B1E15CB1FA43E185B4A65F5E75BF2FE6D3EC17B618B492FF409B8FDFADF9F2B6F67A983EBABD03B84932F802020000'),
(1, 1, 2, 0, X'1F8B08000000000000FF3D8EB14E03410C44FB7C85A52B0009ED07D0E5029128A0E00A6AE3F56557B9B323DBA790BFCF5E22A5996AE6BDE93A50F99060031DE18F30BD5F04E74ADF9A390DBA1831184B6673108D52E5F006FB49CF03593DC5CE1843DB58A60B50613A3A44C168511D481B5902F8BF7A78DA741D6C1B25F3933FB445F508AD7B6061C3E00CA3E9DCF6FC689E05668EA2D9E1F9775C9FFD44BAC97AF44AFB4528AA8ABF424F382C27B69E5112ADDFF873B5084E5F37C2FDF54BDA5C01FCB7AD7AF9000000'),
(1, 1, 3, 0, X'1F8B08000000000000FF3D8EB16E02410C447BBEC2D2151029DA0FA0CB25428A945070456AE3F5B12BEE6C64FB44F8FB2C444933D5CC9BD775A0F2C163808E70244C6F37C1B9D25E33A74117230663C96C0EA251AA9CB6B09BF43A90D54BBC1A63A835C674032A4C678728182DAA03A9044B007F570F4FABAE839746C9BCF6BFD7A27A86563DB1B0617086D1746E73FE2F5E05668EA2D961F335DEC50E911E5F3D7AA5DD221455C59FA1271C960B5BCF2889EE6AFCDE0C4C70FA7C107EA59FD2EA075A5D8A0AF7000000'),
(1, 1, 4, 0, X'1F8B08000000000000FF6D8E3D0BC2301086F7FE8A77E8A020ED2EE250673F50E85AD2E6D4689B846B5228A5FFDD1475A838DDC13DEF7B0F90A650DA7A875269A9F4AD85B9421B49888769E4820FA2A1718D00B52051DD511AAF253A517B42D888A1C289BD76AA21583696D8F578521F21C4CA5A55E88C923F958565B282E9FC0E664180E4E9935EEC0EC51C47432B3C442712EF549DEC85DD5C1C07E5158EE5832AB7FD2ACC9BF2C9B35D6288E2E1CF479EB8CCC87E04C6E80548B21CEA11010000'),
(1, 2, 1, 0, X'1F8B08000000000000FF558EB10EC2300C44F77EC50D1D60EACE082A63C550B1A2D01AB0689C287144ABAAFF4E0A53274B67FBDD03AA0A2C3E29EE2C3DCB13E51C92285BBA04E71B6369817B405C4F79B58EAB09BFF8007D1168F481626427E00883A846C99264E0E0BA37E84F6541204D410AC0A7FBC05DA6F51435D3DAC9E7922DFC56CE2C4A41CCD092F5E724DD2FDF9D9ADBF61296F6D924B84F443D76E47575998B72CE1EBE1E75FD3DBA7E5A72F5527C01F59DDA32F2000000'),
(1, 2, 2, 0, X'1F8B08000000000000FF658EC10A83301044EF7EC5221E944A3EA0A59782871E5A7A28DE53B3A4014DC2268222FE7B9328A5D0BD2D33F36600003CCDB06490AE58043ADF727ACE165778292D50B4BC1F11CE41DCFEABB6A36F264BE8DC7ADA93346AAF06BC24C7838C45F2734A3A16EC655E2CBB258A773EE09AD7BF05D5465AA1E3BE7B43D94C1D5AAF8C069CAAEFC0DE4886448622501B81616B82B17F3EA8383475282D21C58E391C029049F4B7309F4B2CAB3A36ECEDD907F2AE634912010000'),
(1, 2, 3, 0, X'1F8B08000000000000FF658EC10AC2300C86EF3E45183B7438FA007A13F4A678905DA576A116D6B4641D6C94BDBB5B192298E39FE4FF3E0080C813A41DE4E181A27578B2D4627B671F90E3D4A86EC05E86218AA24CDBC9BABC298773514399C8B7D828CEC1B34C962232A9EE812E5C06D239170EABEA9841336815F51BC479D418A2F50438565F8BCE1B89CC9E57DE6FB5FCC783A5450C5E8BB12503F9ED50C07E299406E315FB5E191455BD1236FAEE03CF3E42CFF7000000');
-- == magent ==
-- Seed data of the manual-task agent (com.dormelio.agent.magent.MAgent): the demo organisation read by
-- plugin.general.BcaDemoOrgLoader, the duty timetables of timetable.TimeTableManager and the time-out notices of
-- notify.NotifyManager / plugin.general.BwfGeneralNotifyOrderTool. Domain 1, organisation ORG1.

-- Departments: a tree by xpath; the loader starts at parent_xpath '/' and walks down by each department's xpath.
INSERT IGNORE INTO org_department (domain_id, orgid, departmentid, department_name, xpath, parent_xpath, department_type, department_level, disp_serial, modi_time, note) VALUES
(1, 'ORG1', 'D1', 'Office', '/D1', '/', 'dept', '1', 1, CURRENT_TIMESTAMP, 'demo department'),
(1, 'ORG1', 'D2', 'Sales', '/D2', '/', 'dept', '1', 2, CURRENT_TIMESTAMP, 'demo department'),
(1, 'ORG1', 'D21', 'Sales North', '/D2/D21', '/D2', 'dept', '2', 3, CURRENT_TIMESTAMP, 'demo sub-department of Sales');

-- Positions (the "pid" of a node's authList), each in a department.
INSERT IGNORE INTO org_position_list (domain_id, orgid, departmentid, position_id, position_name, role_level, disp_serial, note) VALUES
(1, 'ORG1', 'D1', 'CLERK', 'Clerk', '1', 1, 'demo position'),
(1, 'ORG1', 'D1', 'MGR', 'Manager', '2', 2, 'demo position'),
(1, 'ORG1', 'D2', 'SALES', 'Salesman', '1', 3, 'demo position');

-- Login users (the "uid" of a node's authList). Passwords are compared as stored (BcaDemoOrgLoader); the phones
-- receive the time-out notices. Plain demo passwords for a local setup: change them before others can reach it.
INSERT IGNORE INTO sc_login_user (login_id, pass_word, login_name, phones, email_addrs, login_user_note) VALUES
('u01', 'pw01', 'Alice', '13800000001', 'u01@example.com', 'demo clerk in Office'),
('u02', 'pw02', 'Bob', '13800000002', 'u02@example.com', 'demo clerk in Sales North'),
('u03', 'pw03', 'Carol', '13800000003', 'u03@example.com', 'demo manager in Office'),
('u04', 'pw04', 'Dave', '', 'u04@example.com', 'demo salesman in Sales, no phone');

-- Who holds which position, in which department (the user's department for a node's "organization" filter).
INSERT IGNORE INTO org_login_position_map (login_id, domain_id, orgid, departmentid, position_id) VALUES
('u01', 1, 'ORG1', 'D1', 'CLERK'),
('u02', 1, 'ORG1', 'D21', 'CLERK'),
('u03', 1, 'ORG1', 'D1', 'MGR'),
('u04', 1, 'ORG1', 'D2', 'SALES');

-- Duty timetables: a node's timeTableID names one; the work time of a task runs only while on duty.
-- 001 (defaultDutyCode of magent-config.xml): on duty all day, one segment per calendar year 2024-2035.
-- OFFICE: Monday to Friday 09:00-12:00 and 13:00-17:00, 2024-2035.
INSERT IGNORE INTO tt_duty (domain_id, duty_code, disp_serial, duty_name, public_holiday_enable, standard_minutes_per_day, note) VALUES
(1, '001', 1, 'all day', 0, 1440, 'default duty: the whole day, every day'),
(1, 'OFFICE', 2, 'office hours', 0, 420, 'weekdays 09:00-12:00 and 13:00-17:00');

INSERT IGNORE INTO tt_detail_duty_time (domain_id, duty_code, year, time_seg_serial, start_time, end_time, total_duty_minutes)
WITH RECURSIVE y (yr) AS (SELECT 2024 UNION ALL SELECT yr + 1 FROM y WHERE yr < 2035)
SELECT 1, '001', yr, 1, MAKEDATE(yr, 1), MAKEDATE(yr + 1, 1), TIMESTAMPDIFF(MINUTE, MAKEDATE(yr, 1), MAKEDATE(yr + 1, 1)) FROM y;

INSERT IGNORE INTO tt_detail_duty_time (domain_id, duty_code, year, time_seg_serial, start_time, end_time, total_duty_minutes)
WITH RECURSIVE y (yr) AS (SELECT 2024 UNION ALL SELECT yr + 1 FROM y WHERE yr < 2035),
n (i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 365),
d (yr, dt) AS (SELECT yr, MAKEDATE(yr, 1) + INTERVAL i DAY FROM y, n WHERE YEAR(MAKEDATE(yr, 1) + INTERVAL i DAY) = yr),
seg (serial, s, e) AS (SELECT 1, TIME '09:00:00', TIME '12:00:00' UNION ALL SELECT 2, TIME '13:00:00', TIME '17:00:00')
SELECT 1, 'OFFICE', yr, serial, TIMESTAMP(dt, s), TIMESTAMP(dt, e), TIMESTAMPDIFF(MINUTE, TIMESTAMP(dt, s), TIMESTAMP(dt, e))
FROM d, seg WHERE WEEKDAY(dt) < 5;

-- Time-out notices: NotifyLogic01 (defaultNotifyLogicID) warns the waiting users at half of a task's work time and
-- again at 90%; gate_percent is the share of the task's maxWorkTimeLen. time_gate_type 1 = share of the work time.
INSERT IGNORE INTO ma_notify_logic_reg (domain_id, notify_logic_id, notify_logic_nmae, help_info) VALUES
(1, 'NotifyLogic01', 'half time and 90% notices', 'default notify logic of magent');

INSERT IGNORE INTO ma_notify_step (domain_id, notify_logic_id, notify_step, exec_status_code, time_gate_type, gate_percent, gate_work_time, user_notify_enable, user_notify_method, user_notify_template_id, superior_notify_enable, superior2notify_enable, superior3notify_enable, superior4notify_enable, notify_validtime_len, help_info) VALUES
(1, 'NotifyLogic01', 1, 'w', 1, 0.5, '', 1, 'SMS', 'T_HALF', 0, 0, 0, 0, '1D', 'half of the work time used'),
(1, 'NotifyLogic01', 2, 'w', 1, 0.9, '', 1, 'SMS', 'T_LATE', 0, 0, 0, 0, '1D', 'escalation: 90% of the work time used');

INSERT IGNORE INTO ma_notify_template_reg (domain_id, template_id, template_name, content, help_info) VALUES
(1, 'T_HALF', 'half time', 'A task in your to-do list has used half of its work time.', 'step 1 of NotifyLogic01'),
(1, 'T_LATE', 'late', 'A task in your to-do list is about to time out.', 'step 2 of NotifyLogic01');
-- Properties of the manual subject and nodes (the studio shows and fills them; a flow's nodes carry them as fields).
-- The subject's mserial is notify-bound: bwe sends it with every manual node, and ManualForm, MApprove and
-- MAct_CloseOrder find their order by it. runRet and runInfo hold each node's result for the outgoing connections.
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'manual', '_SUBJECT_', 'mserial', 'order number', 'TextField', 0, 2, 's', 0, 0, '', 1, 's', 1, 0, 0, 'the order this subject carries; sent with every task (MAct_InitOrder sets it)', 0),
(1, 'manual', '_SUBJECT_', 'category', 'category', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'category of the order', 0),
(1, 'manual', '_SUBJECT_', 'morderName', 'order name', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'name of the order', 0),
(1, 'manual', '_SUBJECT_', 'creatorLoginID', 'creator', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'login id of the order creator', 0),
(1, 'manual', '_SUBJECT_', 'paraText', 'parameters', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'parameter text of the order', 0),
(1, 'manual', '_SUBJECT_', 'descText', 'description', 'TextField', 0, 7, 's', 0, 0, '', 0, 's', 1, 0, 0, 'description of the order', 0),
(1, 'manual', '_SUBJECT_', 'createTime', 'created', 'TextField', 0, 8, 't', 0, 0, '', 0, 's', 1, 0, 0, 'creation time of the order', 0),
(1, 'manual', '_SUBJECT_', 'deadLine', 'deadline', 'TextField', 0, 9, 't', 0, 0, '', 0, 's', 1, 0, 0, 'deadline of the order', 0),
(1, 'manual', 'MAct_InitOrder', 'mserial', 'order number', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'order number; must be new', 0),
(1, 'manual', 'MAct_InitOrder', 'category', 'category', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MAct_InitOrder', 'morderName', 'order name', 'TextField', 0, 3, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MAct_InitOrder', 'creatorLoginID', 'creator', 'TextField', 0, 4, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'login id of the creator', 0),
(1, 'manual', 'MAct_InitOrder', 'paraText', 'parameters', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MAct_InitOrder', 'descText', 'description', 'TextField', 0, 6, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MAct_InitOrder', 'maxExecTimeLen', 'max run time', 'TextField', 0, 7, 's', 0, 0, '1D', 0, 'c', 1, 0, 0, 'work time allowed for the whole order, e.g. 1D2H30M', 0),
(1, 'manual', 'MAct_InitOrder', 'execTimeDutyCode', 'duty code', 'TextField', 0, 8, 's', 0, 0, '001', 0, 'c', 1, 0, 0, 'timetable the order time runs on', 0),
(1, 'manual', 'MAct_InitOrder', 'instSaveInterval', 'save interval', 'TextField', 0, 9, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MAct_InitOrder', 'mworkHitsLimit', 'task limit', 'TextField', 0, 10, 'i', 0, 0, '1000', 0, 'c', 1, 0, 0, 'most tasks the order may create', 0),
(1, 'manual', 'ManualForm', 'authList', 'authorised', 'TextField', 0, 1, 's', 0, 0, '{"relation":"or","pid":"","uid":""}', 0, 'c', 1, 0, 0, 'who may do the task: JSON relation (and/or), pid (positions), uid (login ids)', 0),
(1, 'manual', 'ManualForm', 'organization', 'departments', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'departments the users must belong to: JSON relation, depid', 0),
(1, 'manual', 'ManualForm', 'timeTableID', 'duty code', 'TextField', 0, 3, 's', 0, 0, '001', 0, 'c', 1, 0, 0, 'timetable the work time runs on', 0),
(1, 'manual', 'ManualForm', 'maxWorkTimeLen', 'work time', 'TextField', 0, 4, 's', 0, 0, '1D', 0, 'c', 1, 0, 0, 'work time allowed, e.g. 1D2H30M', 0),
(1, 'manual', 'ManualForm', 'noitfyLogicID', 'notify logic', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'time-out notices (empty: the default logic)', 0),
(1, 'manual', 'ManualForm', 'mworkDir', 'task folder', 'TextField', 0, 6, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'ManualForm', 'mworkName', 'task name', 'TextField', 0, 7, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'ManualForm', 'formName', 'form', 'TextField', 0, 8, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'form the user fills in', 0),
(1, 'manual', 'ManualForm', 'paraText', 'parameters', 'TextField', 0, 9, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'ManualForm', 'taskAbstract', 'abstract', 'TextField', 0, 10, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'ManualForm', 'threadSleep', 'check interval', 'TextField', 0, 11, 'i', 0, 0, '60', 0, 'c', 1, 0, 0, 'seconds between work-time checks', 0),
(1, 'manual', 'ManualForm', 'maxRunLen', 'max run length', 'TextField', 0, 12, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'ManualForm', 'maxSeizeWait', 'max claim wait', 'TextField', 0, 13, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'ManualForm', 'maxCommitWait', 'max commit wait', 'TextField', 0, 14, 'i', 0, 0, '604800', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MApprove', 'authList', 'authorised', 'TextField', 0, 1, 's', 0, 0, '{"relation":"or","pid":"","uid":""}', 0, 'c', 1, 0, 0, 'who may do the task: JSON relation (and/or), pid (positions), uid (login ids)', 0),
(1, 'manual', 'MApprove', 'organization', 'departments', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'departments the users must belong to: JSON relation, depid', 0),
(1, 'manual', 'MApprove', 'timeTableID', 'duty code', 'TextField', 0, 3, 's', 0, 0, '001', 0, 'c', 1, 0, 0, 'timetable the work time runs on', 0),
(1, 'manual', 'MApprove', 'maxWorkTimeLen', 'work time', 'TextField', 0, 4, 's', 0, 0, '1D', 0, 'c', 1, 0, 0, 'work time allowed, e.g. 1D2H30M', 0),
(1, 'manual', 'MApprove', 'noitfyLogicID', 'notify logic', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'time-out notices (empty: the default logic)', 0),
(1, 'manual', 'MApprove', 'mworkDir', 'task folder', 'TextField', 0, 6, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'mworkName', 'task name', 'TextField', 0, 7, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'formName', 'form', 'TextField', 0, 8, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'form the user fills in', 0),
(1, 'manual', 'MApprove', 'paraText', 'parameters', 'TextField', 0, 9, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'taskAbstract', 'abstract', 'TextField', 0, 10, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'threadSleep', 'check interval', 'TextField', 0, 11, 'i', 0, 0, '60', 0, 'c', 1, 0, 0, 'seconds between work-time checks', 0),
(1, 'manual', 'MApprove', 'maxRunLen', 'max run length', 'TextField', 0, 12, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MApprove', 'maxSeizeWait', 'max claim wait', 'TextField', 0, 13, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MApprove', 'maxCommitWait', 'max commit wait', 'TextField', 0, 14, 'i', 0, 0, '604800', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MApprove', 'sourceMessage', 'request', 'TextField', 0, 15, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'text to approve', 0),
(1, 'manual', 'MApprove', 'messageOnAgree', 'on agree', 'TextField', 0, 16, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'messageOnRefuse', 'on refuse', 'TextField', 0, 17, 's', 0, 0, '', 0, 'c', 1, 0, 0, '', 0),
(1, 'manual', 'MApprove', 'agreeFlag', 'agreed', 'CheckBox', 0, 18, 'b', 0, 0, 'false', 0, 's', 1, 0, 0, 'set by the approver: true agrees, false refuses', 0),
(1, 'manual', 'MApprove', 'optionsMessage', 'advice', 'TextField', 0, 19, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'advice of the approver', 0),
(1, 'manual', 'MDelay', 'delayLen', 'delay', 'TextField', 0, 1, 's', 0, 0, '1H', 0, 'c', 1, 0, 0, 'duty time to wait, e.g. 1H30M', 0),
(1, 'manual', 'MDelay', 'timeTableID', 'duty code', 'TextField', 0, 2, 's', 0, 0, '001', 0, 'c', 1, 0, 0, 'timetable the delay runs on', 0),
(1, 'manual', 'MDelay', 'threadSleep', 'check interval', 'TextField', 0, 3, 'i', 0, 0, '60', 0, 'c', 1, 0, 0, 'seconds between checks', 0),
(1, 'manual', 'MDelay', 'maxRunLen', 'max run length', 'TextField', 0, 4, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MDelay', 'maxSeizeWait', 'max claim wait', 'TextField', 0, 5, 'i', 0, 0, '86400', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MDelay', 'maxCommitWait', 'max commit wait', 'TextField', 0, 6, 'i', 0, 0, '604800', 0, 'c', 1, 0, 0, 'seconds', 0),
(1, 'manual', 'MAct_InitOrder', 'runRet', 'result', 'TextField', 0, 11, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'manual', 'MAct_InitOrder', 'runInfo', 'run info', 'TextField', 0, 12, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'manual', 'ManualForm', 'runRet', 'result', 'TextField', 0, 15, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'manual', 'ManualForm', 'runInfo', 'run info', 'TextField', 0, 16, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'manual', 'MApprove', 'runRet', 'result', 'TextField', 0, 20, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'manual', 'MApprove', 'runInfo', 'run info', 'TextField', 0, 21, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'manual', 'MDelay', 'runRet', 'result', 'TextField', 0, 7, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'manual', 'MDelay', 'runInfo', 'run info', 'TextField', 0, 8, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'manual', 'MAct_CloseOrder', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'manual', 'MAct_CloseOrder', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0);
-- == end magent ==
-- == timer ==
-- Seed data of the timer agent (com.dormelio.agent.timer.BcaTimer): the names of the schedule periods that the
-- schedule log (wf_log_schedule.period_code, SchItem.getPeriodString) refers to, read by BLogTool.
INSERT IGNORE INTO wf_log_sch_period (period_code, period_name, disp_serial) VALUES
('min', 'minutes', 1),
('hour', 'hours', 2),
('day', 'days', 3),
('week', 'weeks', 4),
('mon', 'months', 5),
('year', 'years', 6),
('absolute', 'absolute times', 7);
-- Properties of the timer nodes (the studio shows and fills them; a flow's nodes carry them as fields).
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'timer', 'Schedule', 'associatedNodePatterns', 'followed nodes', 'TextField', 0, 1, 's', 0, 0, '*', 0, 'c', 1, 0, 0, 'name pattern of the nodes this schedule starts (listed as waiting)', 0),
(1, 'timer', 'Schedule', 'expectRunLen', 'expected run length', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'seconds, or min-max', 0),
(1, 'timer', 'Schedule', 'nextRunTime', 'next run', 'TextField', 0, 3, 't', 0, 0, '', 0, 's', 1, 0, 0, 'set by the timer', 0),
(1, 'timer', 'Schedule', 'recentRunTime', 'last run', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'set by the timer', 0),
(1, 'timer', 'TimerAct_Start', 'associatedNodePatterns', 'followed nodes', 'TextField', 0, 1, 's', 0, 0, '*', 0, 'c', 1, 0, 0, 'name pattern of the nodes this schedule starts (listed as waiting)', 0),
(1, 'timer', 'TimerAct_Start', 'expectRunLen', 'expected run length', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'seconds, or min-max', 0),
(1, 'timer', 'TimerAct_Quartz', 'serial', 'serial', 'TextField', 0, 1, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, '', 0),
(1, 'timer', 'TimerAct_Quartz', 'associatedNodePatterns', 'followed nodes', 'TextField', 0, 2, 's', 0, 0, '*', 0, 'c', 1, 0, 0, 'name pattern of the nodes this schedule starts (listed as waiting)', 0),
(1, 'timer', 'TimerAct_Quartz', 'nextRunTime', 'next run', 'TextField', 0, 3, 't', 0, 0, '', 0, 's', 1, 0, 0, 'set by the timer', 0),
(1, 'timer', 'TimerAct_Quartz', 'recentRunTime', 'last run', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'set by the timer', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'dayTimeWinRestrict', 'daily window', 'CheckBox', 0, 1, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, '', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'dayTimeWinString', 'daily times', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'start-end;... as HH:mm:ss', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'weekdayWinRestrict', 'weekdays', 'CheckBox', 0, 3, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, '', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'weekdayWinString', 'weekday flags', 'TextField', 0, 4, 's', 0, 0, '1111111', 0, 'c', 1, 0, 0, 'seven 0/1 flags from Sunday', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'datePatternRestrict', 'date patterns', 'CheckBox', 0, 5, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, '', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'datePatternString', 'dates', 'TextField', 0, 6, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'yyyy-mm-dd patterns, * any, ; between', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'nowInTimeWinFlag', 'in window', 'CheckBox', 0, 7, 'b', 0, 0, 'false', 0, 's', 1, 0, 0, 'result: now is inside every enabled window', 0),
(1, 'timer', 'Schedule', 'runRet', 'result', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'timer', 'Schedule', 'runInfo', 'run info', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'timer', 'TimerAct_Start', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'timer', 'TimerAct_Start', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'timer', 'TimerAct_Quartz', 'runRet', 'result', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'timer', 'TimerAct_Quartz', 'runInfo', 'run info', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'runRet', 'result', 'TextField', 0, 8, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'timer', 'TimerAct_TimeWindowCheck', 'runInfo', 'run info', 'TextField', 0, 9, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0);
-- == end timer ==
-- == dagent ==
-- Seed data of the data agent (com.dormelio.agent.dagent.DAgent). Its agent and process rows are in section 1.

-- Data connection "dadb": the MariaDB database bca on 127.0.0.1, read by the agent through the meta service
-- (LocalMetaDataContainer); the jdbc, tableData and simpleData nodes name it in their alias property, and the
-- c3p0 pool of BcaDAO_c3p0 is built from these arguments.
INSERT IGNORE INTO hib_data_connect (domain_id, alias, txt_name, define_login_id, modi_time, disp_serial, help_info, final_xml_modified_flag, preload_enable, active_flag, readonly_flag) VALUES
(1, 'dadb', 'data agent connection', 'bca', CURRENT_TIMESTAMP, 10, 'MariaDB database bca on 127.0.0.1, used by the data agent nodes', 0, 0, 1, 0);
INSERT IGNORE INTO da_hib_data_connect_arg_value (domain_id, alias, para_key, val) VALUES
(1, 'dadb', 'hibernate.connection.driver_class', 'org.mariadb.jdbc.Driver'),
(1, 'dadb', 'hibernate.connection.url', 'jdbc:mariadb://127.0.0.1:3306/bca?useUnicode=true&characterEncoding=UTF-8'),
(1, 'dadb', 'hibernate.connection.username', 'bca'),
(1, 'dadb', 'hibernate.connection.password', 'bca'),
(1, 'dadb', 'hibernate.dialect', 'org.hibernate.dialect.MySQL5InnoDBDialect'),
(1, 'dadb', 'hibernate.default_schema', 'bca'),
(1, 'dadb', 'hibernate.c3p0.max_size', '10'),
(1, 'dadb', 'hibernate.c3p0.min_size', '1'),
(1, 'dadb', 'bca.connection.dbtype', 'Mysql'),
(1, 'dadb', 'bca.connection.encoding', 'UTF-8'),
(1, 'dadb', 'bca.connection.testSQL', 'select 1');

-- The data agent's subject templates (DAgentFieldDef.SubjTempID): jdbc (statements on a connection), tableData (a
-- cursor over a query), de (data engine: ETL plans, audits, SQL*Loader), simpleData (in-memory queues of subject
-- values), rowData (rows of a data set; no activity yet).
INSERT IGNORE INTO wf_subject_template_reg (domain_id, subject_template_id, name_prefix, subject_template_name, xpath, parent, abstract_flag, disp_serial, editable, modi_time, note) VALUES
(1, 'jdbc', 'jdbc', 'jdbc', '/bca', '', 0, 10, 0, CURRENT_TIMESTAMP, 'JDBC statements on a data connection, run by dagent'),
(1, 'tableData', 'tableData', 'tableData', '/bca', '', 0, 11, 0, CURRENT_TIMESTAMP, 'cursor over the rows of a query, run by dagent'),
(1, 'de', 'de', 'de', '/bca', '', 0, 12, 0, CURRENT_TIMESTAMP, 'data engine: ETL plans, audits, SQL*Loader, run by dagent'),
(1, 'simpleData', 'simpleData', 'simpleData', '/bca', '', 0, 13, 0, CURRENT_TIMESTAMP, 'in-memory queues of subject values, run by dagent'),
(1, 'rowData', 'rowData', 'rowData', '/bca', '', 0, 14, 0, CURRENT_TIMESTAMP, 'rows of a data set, run by dagent');

-- Subject properties (pseudo activity _SUBJECT_). agentID sends the nodes to dagent; alias names the data connection
-- (<subject>.alias, AbstractJdbcAct); rowNo counts the rows fetched by a cursor (TableDataSubj); queueGroup and
-- queueName name a queue, rtpropLeading the leading of the subject values a poll writes (AbstractBQueueAct).
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'jdbc', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'dagent', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0),
(1, 'jdbc', '_SUBJECT_', 'alias', 'data connection', 'TextField', 0, 2, 's', 0, 0, 'dadb', 0, 'c', 1, 0, 0, 'alias of the data connection', 0),
(1, 'tableData', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'dagent', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0),
(1, 'tableData', '_SUBJECT_', 'rowNo', 'row number', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'number of the row last fetched, from 1', 0),
(1, 'de', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'dagent', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0),
(1, 'simpleData', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'dagent', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0),
(1, 'simpleData', '_SUBJECT_', 'queueGroup', 'queue group', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'group of the queue', 0),
(1, 'simpleData', '_SUBJECT_', 'queueName', 'queue name', 'TextField', 0, 3, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'name of the queue in its group', 0),
(1, 'simpleData', '_SUBJECT_', 'rtpropLeading', 'property leading', 'TextField', 0, 4, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'leading of the subject values written by a poll', 0),
(1, 'rowData', '_SUBJECT_', 'agentID', 'agent ID', 'TextField', 0, 1, 's', 0, 0, 'dagent', 0, 'c', 1, 0, 0, 'agent that runs the nodes of this subject', 0);

-- Activities of the data agent: dagent loads the class of <subject_template_id>.<activity_id> from
-- act_implement_class (AbstractAgentWorkspace.prepareActivity). All are run by an agent (parent auto).
INSERT IGNORE INTO wf_act_reg (domain_id, subject_template_id, activity_id, name_prefix, activity_name, parent_act, abstract_flag, disp_serial, act_implement_class, editable, trail_preview_enable, modi_time, help_info) VALUES
(1, 'jdbc', 'BQuery', 'BQuery', 'query one row', 'auto', 0, 1, 'com.dormelio.agent.dagent.jdbc.JdbcAct_BQuery', 0, 0, CURRENT_TIMESTAMP, 'first row of sql into the output bindings; ResultEmpty when none'),
(1, 'jdbc', 'BSql', 'BSql', 'execute SQL', 'auto', 0, 2, 'com.dormelio.agent.dagent.jdbc.JdbcAct_BSql', 0, 0, CURRENT_TIMESTAMP, 'update or DDL, with input bindings as parameters; rowCount'),
(1, 'jdbc', 'BInsert', 'BInsert', 'insert a row', 'auto', 0, 3, 'com.dormelio.agent.dagent.jdbc.JdbcAct_BInsert', 0, 0, CURRENT_TIMESTAMP, 'one row into tableName from the input bindings'),
(1, 'jdbc', 'BProcedure', 'BProcedure', 'call a procedure', 'auto', 0, 4, 'com.dormelio.agent.dagent.jdbc.JdbcAct_BProcedure', 0, 0, CURRENT_TIMESTAMP, 'procName with IN and OUT bindings by display serial'),
(1, 'jdbc', 'Procedure', 'Procedure', 'call a procedure (literal arguments)', 'auto', 0, 5, 'com.dormelio.agent.dagent.jdbc.JdbcAct_StoredProcedure', 0, 0, CURRENT_TIMESTAMP, 'procName with the literal arguments inArgs'),
(1, 'jdbc', 'SqlExec', 'SqlExec', 'execute SQL (literal)', 'auto', 0, 6, 'com.dormelio.agent.dagent.jdbc.JdbcAct_SqlExec', 0, 0, CURRENT_TIMESTAMP, 'sql as written'),
(1, 'jdbc', 'TestConnection', 'TestConnection', 'test the connection', 'auto', 0, 7, 'com.dormelio.agent.dagent.jdbc.JdbcAct_TestConnection', 0, 0, CURRENT_TIMESTAMP, 'runs testSQL on the connection'),
(1, 'jdbc', 'CreateTable', 'CreateTable', 'create a table', 'auto', 0, 8, 'com.dormelio.agent.dagent.jdbc.JdbcAct_CreateTable', 0, 0, CURRENT_TIMESTAMP, 'tableName from the SQL template of the node model; dropOnExist'),
(1, 'jdbc', 'JdbcTran', 'JdbcTran', 'begin a transaction', 'auto', 0, 9, 'com.dormelio.agent.dagent.jdbc.JdbcAct_Transaction', 0, 0, CURRENT_TIMESTAMP, 'no longer supported: succeeds without a transaction'),
(1, 'jdbc', 'JdbcCommit', 'JdbcCommit', 'commit the transaction', 'auto', 0, 10, 'com.dormelio.agent.dagent.jdbc.JdbcAct_Commit', 0, 0, CURRENT_TIMESTAMP, 'commits the subject transaction'),
(1, 'jdbc', 'JdbcRollback', 'JdbcRollback', 'roll back the transaction', 'auto', 0, 11, 'com.dormelio.agent.dagent.jdbc.JdbcAct_RollBack', 0, 0, CURRENT_TIMESTAMP, 'rolls back the subject transaction'),
(1, 'tableData', 'Query', 'Query', 'open a cursor', 'auto', 0, 1, 'com.dormelio.agent.dagent.td.act.TdAct_Query_Impl', 0, 0, CURRENT_TIMESTAMP, 'runs sql and fetches the first row into the output bindings'),
(1, 'tableData', 'Next', 'Next', 'next row', 'auto', 0, 2, 'com.dormelio.agent.dagent.td.act.TdAct_Next_Impl', 0, 0, CURRENT_TIMESTAMP, 'fetches the next row; ResultEmpty at the end'),
(1, 'tableData', 'Close', 'Close', 'close the cursor', 'auto', 0, 3, 'com.dormelio.agent.dagent.td.act.TdAct_Close_Impl', 0, 0, CURRENT_TIMESTAMP, 'closes the cursor of the subject'),
(1, 'tableData', 'Proc', 'Proc', 'procedure cursor', 'auto', 0, 4, 'com.dormelio.agent.dagent.td.act.TdAct_Proc_Impl', 0, 0, CURRENT_TIMESTAMP, 'placeholder'),
(1, 'de', 'ETL', 'ETL', 'run an ETL plan', 'auto', 0, 1, 'com.dormelio.agent.dagent.etl.DeAct_Etl', 0, 0, CURRENT_TIMESTAMP, 'runs the ETL class <flow>_p.ETL_<node> on the node model'),
(1, 'de', 'FlowVarAudit', 'FlowVarAudit', 'flow variable audit', 'auto', 0, 2, 'com.dormelio.agent.dagent.etl.DeAct_FlowVarAudit', 0, 0, CURRENT_TIMESTAMP, 'runs the ETL classes of etlRuntimeClass; errors, errInfoList'),
(1, 'de', 'DataSetAudit', 'DataSetAudit', 'data set audit', 'auto', 0, 3, 'com.dormelio.agent.dagent.etl.DeAct_DataSetAudit', 0, 0, CURRENT_TIMESTAMP, 'data set audit'),
(1, 'de', 'Sqlldr', 'Sqlldr', 'SQL*Loader load', 'auto', 0, 4, 'com.dormelio.agent.dagent.de.Sqlldr_Impl', 0, 0, CURRENT_TIMESTAMP, 'loads dataFileName into destTableName with SQL*Loader (oracle.sqlldrPath)'),
(1, 'simpleData', 'SQueueAct_Add', 'SQueueAct_Add', 'add to a queue', 'auto', 0, 1, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Add_Impl', 0, 0, CURRENT_TIMESTAMP, 'adds the subject values to the queue'),
(1, 'simpleData', 'SQueueAct_Poll', 'SQueueAct_Poll', 'poll a queue', 'auto', 0, 2, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Poll_Impl', 0, 0, CURRENT_TIMESTAMP, 'takes the head of the queue into the subject; ResultEmpty when empty'),
(1, 'simpleData', 'SQueueAct_Query', 'SQueueAct_Query', 'query into a queue', 'auto', 0, 3, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Query_Impl', 0, 0, CURRENT_TIMESTAMP, 'adds the rows of sql to the queue; resultRows'),
(1, 'simpleData', 'SQueueAct_Info', 'SQueueAct_Info', 'queue info', 'auto', 0, 4, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Info_Impl', 0, 0, CURRENT_TIMESTAMP, 'size and isEmpty of the queue'),
(1, 'simpleData', 'SQueueAct_Clear', 'SQueueAct_Clear', 'clear a queue', 'auto', 0, 5, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Clear_Impl', 0, 0, CURRENT_TIMESTAMP, 'empties the queue'),
(1, 'simpleData', 'SQueueAct_Destroy', 'SQueueAct_Destroy', 'destroy a queue', 'auto', 0, 6, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Destroy_Impl', 0, 0, CURRENT_TIMESTAMP, 'removes the queue'),
(1, 'simpleData', 'SQueueAct_Combiner', 'SQueueAct_Combiner', 'combine rows into text', 'auto', 0, 7, 'com.dormelio.agent.dagent.squeue.act.SQueueAct_Combiner_Impl', 0, 0, CURRENT_TIMESTAMP, 'joins the queued rows into the text variables of the node model');

-- Node properties the activities read (request variables) and write (result variables); runRet and runInfo hold
-- each node's result for the outgoing connections.
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'jdbc', 'BQuery', 'sql', 'SQL', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'query; ? are the input bindings in order', 0),
(1, 'jdbc', 'BSql', 'sql', 'SQL', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'update or DDL; ? are the input bindings in order', 0),
(1, 'jdbc', 'BSql', 'rowCount', 'rows', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows changed', 0),
(1, 'jdbc', 'BInsert', 'tableName', 'table', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'table that gets the row', 0),
(1, 'jdbc', 'BProcedure', 'procName', 'procedure', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'procedure called', 0),
(1, 'jdbc', 'Procedure', 'procName', 'procedure', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'procedure called', 0),
(1, 'jdbc', 'Procedure', 'inArgs', 'arguments', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'literal arguments', 0),
(1, 'jdbc', 'SqlExec', 'sql', 'SQL', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'statement run as written', 0),
(1, 'jdbc', 'TestConnection', 'testSQL', 'test SQL', 'TextField', 0, 1, 's', 0, 0, '<bca.connection.testSQL>', 0, 'c', 1, 0, 0, 'statement that tests the connection; <bca.connection.testSQL> takes the connection argument', 0),
(1, 'jdbc', 'CreateTable', 'tableName', 'table', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'table created', 0),
(1, 'jdbc', 'CreateTable', 'dropOnExist', 'drop if it exists', 'CheckBox', 0, 2, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, 'drop the table first', 0),
(1, 'tableData', 'Query', 'alias', 'data connection', 'TextField', 0, 1, 's', 0, 0, 'dadb', 0, 'c', 1, 0, 0, 'alias of the data connection', 0),
(1, 'tableData', 'Query', 'sql', 'SQL', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'query; ? are the input bindings in order', 0),
(1, 'tableData', 'Proc', 'alias', 'data connection', 'TextField', 0, 1, 's', 0, 0, 'dadb', 0, 'c', 1, 0, 0, 'alias of the data connection', 0),
(1, 'tableData', 'Proc', 'procName', 'procedure', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'procedure called', 0),
(1, 'de', 'ETL', 'totalProcedures', 'procedures', 'TextField', 0, 1, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'procedures run', 0),
(1, 'de', 'ETL', 'successedProcedures', 'procedures ok', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'procedures that succeeded', 0),
(1, 'de', 'ETL', 'failureProcedures', 'procedures failed', 'TextField', 0, 3, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'procedures that failed', 0),
(1, 'de', 'ETL', 'totalSuccessEtlRows', 'rows ok', 'TextField', 0, 4, 'l', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows moved', 0),
(1, 'de', 'ETL', 'totalFailureEtlRows', 'rows failed', 'TextField', 0, 5, 'l', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows that failed', 0),
(1, 'de', 'FlowVarAudit', 'attributes', 'attributes', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'attributes', 0),
(1, 'de', 'FlowVarAudit', 'etlRuntimeClass', 'ETL classes', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'ETL classes run, separated by ;', 0),
(1, 'de', 'FlowVarAudit', 'errors', 'errors', 'TextField', 0, 3, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'errors found', 0),
(1, 'de', 'FlowVarAudit', 'errInfoList', 'error list', 'TextField', 0, 4, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'messages of the errors', 0),
(1, 'de', 'Sqlldr', 'ctlFileName', 'control file', 'TextField', 0, 1, 's', 0, 0, '<auto>', 0, 'c', 1, 0, 0, 'control file written; <auto> = ./sqlldr/sqlldr_<inst>_<node>.ctl', 0),
(1, 'de', 'Sqlldr', 'destTableName', 'target table', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'table loaded', 0),
(1, 'de', 'Sqlldr', 'fieldSepa', 'field separator', 'TextField', 0, 3, 's', 0, 0, ',', 0, 'c', 1, 0, 0, 'separator of the fields in the data file', 0),
(1, 'de', 'Sqlldr', 'fieldNames', 'fields', 'TextField', 0, 4, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'columns of the fields, separated by ,', 0),
(1, 'de', 'Sqlldr', 'userid', 'user', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'database user', 0),
(1, 'de', 'Sqlldr', 'password', 'password', 'TextField', 0, 6, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'database password', 0),
(1, 'de', 'Sqlldr', 'tnsname', 'TNS name', 'TextField', 0, 7, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'database service name', 0),
(1, 'de', 'Sqlldr', 'dataFileName', 'data file', 'TextField', 0, 8, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'data file loaded', 0),
(1, 'de', 'Sqlldr', 'loadMode', 'load mode', 'TextField', 0, 9, 's', 0, 0, 'APPEND', 0, 'c', 1, 0, 0, 'APPEND, INSERT, REPLACE or TRUNCATE', 0),
(1, 'de', 'Sqlldr', 'batchRows', 'rows per commit', 'TextField', 0, 10, 'i', 0, 0, '1000', 0, 'c', 1, 0, 0, 'rows per commit', 0),
(1, 'de', 'Sqlldr', 'logFileName', 'log file', 'TextField', 0, 11, 's', 0, 0, '<auto>', 0, 'c', 1, 0, 0, 'log file read back', 0),
(1, 'de', 'Sqlldr', 'badFileName', 'bad file', 'TextField', 0, 12, 's', 0, 0, '<auto>', 0, 'c', 1, 0, 0, 'rejected records', 0),
(1, 'de', 'Sqlldr', 'discardFileName', 'discard file', 'TextField', 0, 13, 's', 0, 0, '<auto>', 0, 'c', 1, 0, 0, 'discarded records', 0),
(1, 'de', 'Sqlldr', 'auxOpt', 'other options', 'TextField', 0, 14, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'more command line options', 0),
(1, 'de', 'Sqlldr', 'clearTempFilesFlag', 'delete the files', 'CheckBox', 0, 15, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, 'delete the control, log, bad and discard files afterwards', 0),
(1, 'de', 'Sqlldr', 'successLoadedRows', 'rows loaded', 'TextField', 0, 16, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows loaded', 0),
(1, 'de', 'Sqlldr', 'readRecords', 'records read', 'TextField', 0, 17, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'records read', 0),
(1, 'de', 'Sqlldr', 'skippedRecords', 'records skipped', 'TextField', 0, 18, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'records skipped', 0),
(1, 'de', 'Sqlldr', 'rejectedRecords', 'records rejected', 'TextField', 0, 19, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'records rejected', 0),
(1, 'de', 'Sqlldr', 'discardedRecords', 'records discarded', 'TextField', 0, 20, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'records discarded', 0),
(1, 'de', 'Sqlldr', 'logFileSize', 'log size', 'TextField', 0, 21, 'l', 0, 0, '0', 0, 'c', 1, 0, 0, 'bytes of the log file', 0),
(1, 'de', 'Sqlldr', 'runWarningFlag', 'warnings', 'CheckBox', 0, 22, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, 'the log holds SQL*Loader messages', 0),
(1, 'simpleData', 'SQueueAct_Query', 'alias', 'data connection', 'TextField', 0, 1, 's', 0, 0, 'dadb', 0, 'c', 1, 0, 0, 'alias of the data connection', 0),
(1, 'simpleData', 'SQueueAct_Query', 'sql', 'SQL', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'query whose rows are queued', 0),
(1, 'simpleData', 'SQueueAct_Query', 'clearBeforeFill', 'clear first', 'CheckBox', 0, 3, 'b', 0, 0, 'false', 0, 'c', 1, 0, 0, 'empty the queue first', 0),
(1, 'simpleData', 'SQueueAct_Query', 'resultRows', 'rows', 'TextField', 0, 4, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows queued', 0),
(1, 'simpleData', 'SQueueAct_Info', 'size', 'size', 'TextField', 0, 1, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'rows in the queue', 0),
(1, 'simpleData', 'SQueueAct_Info', 'isEmpty', 'empty', 'CheckBox', 0, 2, 'b', 0, 0, 'true', 0, 'c', 1, 0, 0, 'the queue is empty', 0),
(1, 'simpleData', 'SQueueAct_Combiner', 'combineTargetList', 'targets', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'targets of the combination', 0),
(1, 'simpleData', 'SQueueAct_Combiner', 'limitRowsToCombine', 'row limit', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'most rows combined', 0),
(1, 'jdbc', 'BQuery', 'runRet', 'result', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'BQuery', 'runInfo', 'run info', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'BSql', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'BSql', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'BInsert', 'runRet', 'result', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'BInsert', 'runInfo', 'run info', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'BProcedure', 'runRet', 'result', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'BProcedure', 'runInfo', 'run info', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'Procedure', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'Procedure', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'SqlExec', 'runRet', 'result', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'SqlExec', 'runInfo', 'run info', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'TestConnection', 'runRet', 'result', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'TestConnection', 'runInfo', 'run info', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'CreateTable', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'CreateTable', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'JdbcTran', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'JdbcTran', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'JdbcCommit', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'JdbcCommit', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'jdbc', 'JdbcRollback', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'jdbc', 'JdbcRollback', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'tableData', 'Query', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'tableData', 'Query', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'tableData', 'Next', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'tableData', 'Next', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'tableData', 'Close', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'tableData', 'Close', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'tableData', 'Proc', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'tableData', 'Proc', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'de', 'ETL', 'runRet', 'result', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'de', 'ETL', 'runInfo', 'run info', 'TextField', 0, 7, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'de', 'FlowVarAudit', 'runRet', 'result', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'de', 'FlowVarAudit', 'runInfo', 'run info', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'de', 'DataSetAudit', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'de', 'DataSetAudit', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'de', 'Sqlldr', 'runRet', 'result', 'TextField', 0, 23, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'de', 'Sqlldr', 'runInfo', 'run info', 'TextField', 0, 24, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Add', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Add', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Poll', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Poll', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Query', 'runRet', 'result', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Query', 'runInfo', 'run info', 'TextField', 0, 6, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Info', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Info', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Clear', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Clear', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Destroy', 'runRet', 'result', 'TextField', 0, 1, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Destroy', 'runInfo', 'run info', 'TextField', 0, 2, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
(1, 'simpleData', 'SQueueAct_Combiner', 'runRet', 'result', 'TextField', 0, 3, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'simpleData', 'SQueueAct_Combiner', 'runInfo', 'run info', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0);
-- SQL*Loader node (de.Sqlldr, Sqlldr_Impl): template "sqlldr" of the domain BCA. sqlldr.ctlfile is the control file it
-- writes, sqlldr.frame the command line it runs (split at spaces; sqlldrCmd is oracle.sqlldrPath of dagent-config.xml).
-- Texts stored zipped like the templates of section 3.
INSERT IGNORE INTO tl_template_reg (templ_domain_id, templ_id, templ_name, templ_txt_name, path, help_info) VALUES
(1, 40, 'sqlldr', 'SQL*Loader', 'bca/dagent', 'control file and command line of the SQL*Loader node (Sqlldr_Impl)');
INSERT IGNORE INTO tl_template_text_reg (templ_domain_id, templ_id, content_id, syntax_type_id, content_name, content_txt_name, syntax_tag_enable, help_info) VALUES
(1, 40, 1, 0, 'sqlldr.ctlfile', 'control file', 0, 'Vars: dataFileName, badFileName, discardFileName, loadMode, targetTableName, fieldSepa, fieldList.'),
(1, 40, 2, 0, 'sqlldr.frame', 'command line', 0, 'Vars: sqlldrCmd, userid, password, tnsNameX (@tnsname or empty), ctlFileName, logFileName, badFileName, discardFileName, batchRows, auxOpt.');
INSERT IGNORE INTO tl_template_text_save (templ_domain_id, templ_id, content_id, syntax_tag_id, content_text) VALUES
(1, 40, 1, 0, X'1F8B08000000000002034D8CB10AC320140077BFC24148FB19CFAA201803D1A5E34BB545484948DCC47FAF85B4643CEE383380A0023C106D95369276AC04CCA8D21C2DBE63ED0807F13313869310DADD60FCCB90F6076EE7809579C1D02F21D6B6F703F5C05BCB4AC6ED15B3C7E94889D2D20847BD1C7B6DC14B41F9FDFB7CA6380717576CB7CB8126EDB95EC907173B2252BA000000'),
(1, 40, 2, 0, X'1F8B0800000000000203458CC10A02310C447FA587DEFD024F8247054F5E6353B490DDAE4996154AFE7D53157A191E6F86894DDE44C8A7092DAC92B9E031B61FD821B60544B6CA68B1E92C1798F2DD42AAB372251F26A573A1DCBD05AA4F579E433DA0DF790E85451270D77F1A15D74DBE734DAF9BB385D860FD5C17B51D244409D2A8000000');
-- == end dagent ==
-- == studio ==
-- Rows for the studio's panes when the studio is run by hand (its tests write and remove their own rows).
-- A data connection for the connection manager (DataResManagerPane) and its parameters page (DataConnectArgsPane):
-- the bca database itself, so that its test button succeeds. Inactive, so meta does not load it.
INSERT IGNORE INTO hib_data_connect (domain_id, alias, txt_name, define_login_id, modi_time, disp_serial, resource_creator_class, final_xml_text, help_info, final_xml_modified_flag, preload_enable, active_flag, readonly_flag) VALUES
(1, 'studio_demo', 'studio demo connection', 'bca', CURRENT_TIMESTAMP, 900, '', '', 'the bca database, to try the parameters page of the studio', 0, 0, 0, 0);
INSERT IGNORE INTO da_hib_data_connect_arg_value (domain_id, alias, para_key, val) VALUES
(1, 'studio_demo', 'hibernate.connection.driver_class', 'org.mariadb.jdbc.Driver'),
(1, 'studio_demo', 'hibernate.connection.url', 'jdbc:mariadb://127.0.0.1:3306/bca?useUnicode=true&characterEncoding=UTF-8'),
(1, 'studio_demo', 'hibernate.connection.username', 'bca'),
(1, 'studio_demo', 'hibernate.connection.password', 'bca'),
(1, 'studio_demo', 'hibernate.dialect', 'org.hibernate.dialect.MySQL5InnoDBDialect'),
(1, 'studio_demo', 'bca.connection.testSQL', 'select 1');
-- The demo table (DemoJTablePane): the codes of its combo box and two items.
INSERT IGNORE INTO demo_code_p (demo_code, demo_text_on_code, disp_serial) VALUES
('demoA', 'code A', 1),
('demoB', 'code B', 2);
INSERT IGNORE INTO demo_jtable_item_reg (domain_id, demo_id, demo_code, demo_txt_name, disp_serial, help_info, boolean_data) VALUES
(1, 'demo1', 'demoA', 'first demo item', 1, 'an item of the demo table', 0),
(1, 'demo2', 'demoB', 'second demo item', 2, 'another item of the demo table', 1);
-- == end studio ==
-- == sms ==
-- Seed data of the SMS service (com.dormelio.service.sms.SmsService).

-- The function group that received messages are filed under (WfSmsChannel.saveNewMsg files every message under
-- group 1; getSmsFuncGroups lists the groups, getNewReceivedSms(1) hands out their oldest unread message).
INSERT IGNORE INTO sms_func_grp (sms_grp_id, sms_grp_name, enable, help_info) VALUES
(1, 'received', 1, 'messages received on any channel');

-- The SQL channel (SignalType SMS_BY_SQL): a carrier that takes outgoing messages as rows of its table. The
-- channel renders the template below with called, caller, sendTime and message, and runs the statement on the
-- data connection "smsdb" (the MariaDB database bca on 127.0.0.1). sms_mt_queue is that carrier's table.
CREATE TABLE IF NOT EXISTS sms_mt_queue (mt_serial bigint not null auto_increment, called varchar(32), caller varchar(32), send_time datetime, content varchar(500), primary key (mt_serial)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT IGNORE INTO hib_data_connect (domain_id, alias, txt_name, define_login_id, modi_time, disp_serial, help_info, final_xml_modified_flag, preload_enable, active_flag, readonly_flag) VALUES
(1, 'smsdb', 'SMS carrier table', 'bca', CURRENT_TIMESTAMP, 20, 'MariaDB database bca on 127.0.0.1, holding sms_mt_queue for the SQL SMS channel', 0, 0, 1, 0);
INSERT IGNORE INTO da_hib_data_connect_arg_value (domain_id, alias, para_key, val) VALUES
(1, 'smsdb', 'hibernate.connection.driver_class', 'org.mariadb.jdbc.Driver'),
(1, 'smsdb', 'hibernate.connection.url', 'jdbc:mariadb://127.0.0.1:3306/bca?useUnicode=true&characterEncoding=UTF-8'),
(1, 'smsdb', 'hibernate.connection.username', 'bca'),
(1, 'smsdb', 'hibernate.connection.password', 'bca'),
(1, 'smsdb', 'hibernate.dialect', 'org.hibernate.dialect.MySQL5InnoDBDialect'),
(1, 'smsdb', 'bca.connection.testSQL', 'select 1');
-- Template domain "SMS" with the template "sms.sql.send", content "insert" (the channel's template-domain-name-4-sql,
-- template-name-4-sql and template-content-namd-4-sql), stored as GZIP of its UTF-8 text:
--   INSERT INTO sms_mt_queue (called, caller, send_time, content) VALUES ('$called', '$caller', '$sendTime', '$message')
INSERT IGNORE INTO tl_domain_reg (templ_domain_id, domain_name, disp_serial, note) VALUES
(20, 'SMS', 20, 'templates of the SQL SMS channel');
INSERT IGNORE INTO tl_template_reg (templ_domain_id, templ_id, templ_name, templ_txt_name, path, help_info) VALUES
(20, 1, 'sms.sql.send', 'send by table', 'sms', 'statement that hands one message to the carrier table (WfSmsChannelOnSql)');
INSERT IGNORE INTO tl_template_text_reg (templ_domain_id, templ_id, content_id, syntax_type_id, content_name, content_txt_name, syntax_tag_enable, help_info) VALUES
(20, 1, 1, 0, 'insert', 'insert', 0, 'Vars: called, caller, sendTime, message (quotes doubled).');
INSERT IGNORE INTO tl_template_text_save (templ_domain_id, templ_id, content_id, syntax_tag_id, content_text) VALUES
(20, 1, 1, 0, X'1F8B0800000000000203F3F40B760D0A51F0F40BF15728CE2D8ECF2D892F2C4D2D4D55D0484ECCC9494DD15100D3453A0AC5A97929F12599B9A940A1FCBC92D4BC124D8530479F50D760050D7515886A751D0528B308CC04E909016A017372538B8B13D353D535017F2ED53574000000');
-- == end sms ==
-- == meta ==
-- Data connections of the meta service (HibDataConnect + DaHibDataConnectArgValue).
-- bca, bcalog: the system's own aliases; their arguments come from config/<alias>-hibernate.properties.
-- demo: the MariaDB database bca itself, arguments below (used by the meta and persist services' jobs).
INSERT IGNORE INTO hib_data_connect (domain_id, alias, txt_name, define_login_id, modi_time, disp_serial, resource_creator_class, final_xml_text, help_info, final_xml_modified_flag, preload_enable, active_flag, readonly_flag) VALUES
 (1, 'bca', 'system database', 'bca', CURRENT_TIMESTAMP, 1, NULL, NULL, 'arguments from config/bca-hibernate.properties', 0, 0, 1, 0),
 (1, 'bcalog', 'system log database', 'bca', CURRENT_TIMESTAMP, 2, NULL, NULL, 'arguments from config/bcalog-hibernate.properties', 0, 0, 1, 0),
 (1, 'demo', 'demo connection to the database bca', 'bca', CURRENT_TIMESTAMP, 3, NULL, NULL, 'MariaDB database bca on 127.0.0.1', 0, 1, 1, 0);
INSERT IGNORE INTO da_hib_data_connect_arg_value (domain_id, alias, para_key, val) VALUES
 (1, 'demo', 'hibernate.connection.driver_class', 'org.mariadb.jdbc.Driver'),
 (1, 'demo', 'hibernate.connection.url', 'jdbc:mariadb://127.0.0.1:3306/bca?useUnicode=true&characterEncoding=UTF-8'),
 (1, 'demo', 'hibernate.connection.username', 'bca'),
 (1, 'demo', 'hibernate.connection.password', 'bca'),
 (1, 'demo', 'hibernate.dialect', 'org.hibernate.dialect.MySQL5InnoDBDialect'),
 (1, 'demo', 'hibernate.default_schema', 'bca'),
 (1, 'demo', 'hibernate.c3p0.max_size', '5'),
 (1, 'demo', 'hibernate.c3p0.min_size', '1'),
 (1, 'demo', 'bca.connection.dbtype', 'Mysql'),
 (1, 'demo', 'bca.connection.encoding', 'UTF-8');
-- Default Java type of each JDBC type (java.sql.Types codes).
INSERT IGNORE INTO da_hib_field_default_map_attr (jdbc_type, default_java_type, note, jdbc_type_name) VALUES
 (-7, 'java.lang.Boolean', NULL, 'BIT'),
 (4, 'java.lang.Integer', NULL, 'INTEGER'),
 (-5, 'java.lang.Long', NULL, 'BIGINT'),
 (3, 'java.math.BigDecimal', NULL, 'DECIMAL'),
 (8, 'java.lang.Double', NULL, 'DOUBLE'),
 (12, 'java.lang.String', NULL, 'VARCHAR'),
 (-1, 'java.lang.String', NULL, 'LONGVARCHAR'),
 (91, 'java.sql.Date', NULL, 'DATE'),
 (93, 'java.sql.Timestamp', NULL, 'TIMESTAMP');
-- Column type rules: database type and column type patterns ('*' any text; a pattern also matches
-- what follows it), length ranges 'min-max', the Java type and accessors; higher priority first.
INSERT IGNORE INTO da_jdbc_field_attr_reg (db_type_pattern, field_data_type_pattern, len_attr, decimal_len_attr, java_var_type, func_get_name, func_set_name, para_sql_type, additional_attr, priority) VALUES
 ('*', 'bigint', '0-', '0-', 'long', 'getLong', 'setLong', 'java.sql.Types.BIGINT', '', 30),
 ('*', 'int', '0-', '0-', 'int', 'getInt', 'setInt', 'java.sql.Types.INTEGER', 'groupKeyEnable=true', 20),
 ('*', 'bit', '0-', '0-', 'boolean', 'getBoolean', 'setBoolean', 'java.sql.Types.BIT', '', 20),
 ('*', 'decimal', '0-', '1-', 'java.math.BigDecimal', 'getBigDecimal', 'setBigDecimal', 'java.sql.Types.DECIMAL', '', 20),
 ('*', 'double', '0-', '0-', 'double', 'getDouble', 'setDouble', 'java.sql.Types.DOUBLE', '', 20),
 ('*', 'datetime', '0-', '0-', 'java.sql.Timestamp', 'getTimestamp', 'setTimestamp', 'java.sql.Types.TIMESTAMP', '', 20),
 ('*', 'varchar', '0-', '0-', 'String', 'getString', 'setString', 'java.sql.Types.VARCHAR', 'groupKeyEnable=true', 10),
 ('*', '*', '0-', '0-', 'String', 'getString', 'setString', 'java.sql.Types.VARCHAR', '', 0);
-- Aggregation functions offered for a column (domain 0: every database).
INSERT IGNORE INTO dc_aggregation_function (field_data_type_pattern, db_type_pattern, min_len, min_fraction_len, domain_id, func_name, in_args, java_var_type, func_get_name, func_set_name, priority, help_info) VALUES
 ('*', '*', 0, 0, 0, 'count', '', 'long', 'getLong', 'setLong', 10, 'number of rows'),
 ('*', '*', 0, 0, 0, 'max', '', '', '', '', 10, 'largest value'),
 ('*', '*', 0, 0, 0, 'min', '', '', '', '', 10, 'smallest value'),
 ('int', '*', 0, 0, 0, 'sum', '', 'long', 'getLong', 'setLong', 20, 'sum of the values'),
 ('decimal', '*', 0, 0, 0, 'avg', '', 'java.math.BigDecimal', 'getBigDecimal', 'setBigDecimal', 20, 'mean of the values');
-- A view and a procedure in the database bca, listed through the demo connection (and the procedure
-- called through the persist service).
CREATE OR REPLACE VIEW demo_code_v AS SELECT demo_code, demo_text_on_code FROM demo_code_p;
DELIMITER //
CREATE OR REPLACE PROCEDURE demo_add(IN a INT, IN b INT, OUT c INT)
BEGIN
	SET c = a + b;
END//
DELIMITER ;
-- == end meta ==
-- == bwe ==
-- Properties of the engine's built-in activities (subject template sys; bwe runs them itself, EngineManager
-- .loadFuncPoolClass_s). Each becomes a field of the node in the generated flow class: the activity reads the
-- control ones ('c') and writes the state ones ('s'). runRet and runInfo, on the root system, hold the result of
-- every built-in node; the outgoing connections test runRet (WfConnectionRt.getFinalPassCondition).
INSERT IGNORE INTO wf_act_prop_reg (domain_id, subject_template_id, activity_id, var_name, prop_name, edit_style_id, prop_grp_id, disp_serial, var_type, length, fraction, def_val, notify_bind_enable, live_period, setable, runtime_check_enable, optional_flag4_children, note, key_prop_flag) VALUES
(1, 'sys', 'system', 'runRet', 'result', 'TextField', 0, 90, 's', 0, 0, '', 0, 's', 1, 0, 0, 'result of the run (routes the outgoing connections)', 0),
(1, 'sys', 'system', 'runInfo', 'run info', 'TextField', 0, 91, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text of the result', 0),
-- Delay (SysAct_Delay): waits delayLen (TimeLenUnit text: 1D 2H 30M 10S); ends early with ShutdownOrdered, or with
-- breaked when the message breakOnMessageID comes on the pipe _bwe_pipe_break_.
(1, 'sys', 'Delay', 'delayLen', 'delay', 'TextField', 0, 1, 's', 0, 0, '10S', 0, 'c', 1, 0, 0, 'time to wait, e.g. 1H30M or 10S', 0),
(1, 'sys', 'Delay', 'breakOnInstShutdownOrder', 'break on shutdown', 'CheckBox', 0, 2, 'b', 0, 0, 'true', 0, 'c', 1, 0, 0, 'end the wait when the instance or the engine is shut down', 0),
(1, 'sys', 'Delay', 'breakOnMessageID', 'break message', 'TextField', 0, 3, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'message on the pipe _bwe_pipe_break_ that ends the wait', 0),
(1, 'sys', 'Delay', 'espectEndTime', 'expected end', 'TextField', 0, 4, 't', 0, 0, '', 0, 's', 1, 0, 0, 'time the wait ends', 0),
(1, 'sys', 'Delay', 'breakArgText', 'break text', 'TextField', 0, 5, 's', 0, 0, '', 0, 's', 1, 0, 0, 'text sent with the break message', 0),
-- Sub-flows (SysAct_CreateInst): the flow subFlowName (or subFlowID), subFlowVersion and subFlowSaveSerial (0: the
-- build bwe runs); its inArgs from inArgsXml or else from the node's fields inArg_<name>, its outArgs back into the
-- node's fields outArg_<name> where the node declares them; instanceId is the child's id. SyncSubFlow waits for the
-- child to end, AsynSubFlow goes on, at most limitInstCountOnGlobalLevel children per subflowGroup.
(1, 'sys', 'SyncSubFlow', 'subFlowName', 'sub-flow', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'name of the flow to start', 0),
(1, 'sys', 'SyncSubFlow', 'subFlowID', 'sub-flow id', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'id of the flow to start when subFlowName is empty', 0),
(1, 'sys', 'SyncSubFlow', 'subFlowVersion', 'version', 'TextField', 0, 3, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'version of the flow', 0),
(1, 'sys', 'SyncSubFlow', 'subFlowSaveSerial', 'save serial', 'TextField', 0, 4, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'build of the flow, 0 for the one bwe runs', 0),
(1, 'sys', 'SyncSubFlow', 'inArgsXml', 'inArgs', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'inArgs as WfProperties XML; empty: the fields inArg_<name>', 0),
(1, 'sys', 'SyncSubFlow', 'instanceId', 'sub-flow instance', 'TextField', 0, 6, 'i', 0, 0, '0', 0, 's', 1, 0, 0, 'id of the started instance', 0),
(1, 'sys', 'AsynSubFlow', 'subFlowName', 'sub-flow', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'name of the flow to start', 0),
(1, 'sys', 'AsynSubFlow', 'subFlowID', 'sub-flow id', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'id of the flow to start when subFlowName is empty', 0),
(1, 'sys', 'AsynSubFlow', 'subFlowVersion', 'version', 'TextField', 0, 3, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'version of the flow', 0),
(1, 'sys', 'AsynSubFlow', 'subFlowSaveSerial', 'save serial', 'TextField', 0, 4, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'build of the flow, 0 for the one bwe runs', 0),
(1, 'sys', 'AsynSubFlow', 'inArgsXml', 'inArgs', 'TextField', 0, 5, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'inArgs as WfProperties XML; empty: the fields inArg_<name>', 0),
(1, 'sys', 'AsynSubFlow', 'instanceId', 'sub-flow instance', 'TextField', 0, 6, 'i', 0, 0, '0', 0, 's', 1, 0, 0, 'id of the started instance', 0),
(1, 'sys', 'AsynSubFlow', 'subflowGroup', 'group', 'TextField', 0, 7, 's', 0, 0, '<SubFlowName>', 0, 'c', 1, 0, 0, 'group counted against the limit: a name, <SubFlowName>, <FlowName.NodeName> or <InstId.NodeName>', 0),
(1, 'sys', 'AsynSubFlow', 'limitInstCountOnGlobalLevel', 'limit', 'TextField', 0, 8, 's', 0, 0, '<unlimited>', 0, 'c', 1, 0, 0, 'most running children of the group, or <unlimited>', 0),
(1, 'sys', 'AsynSubFlow', 'waitTimeLenOnOverflow', 'wait on limit', 'TextField', 0, 9, 's', 0, 0, '01S', 0, 'c', 1, 0, 0, 'time to wait for room in the group', 0),
(1, 'sys', 'AsynSubFlow', 'timeoutPolicy', 'on timeout', 'TextField', 0, 10, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'what to do when no room came in time', 0),
-- SysAct_BatchSubFlow: one child of subFlowName per row of the queue of the simpleData subject bindingSQueue (read
-- from dagent); a field inArg_<name> of "@bind:<field>" takes the row's value; syncAsynFlag sync waits for all.
(1, 'sys', 'SysAct_BatchSubFlow', 'subFlowName', 'sub-flow', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'name of the flow to start for each row', 0),
(1, 'sys', 'SysAct_BatchSubFlow', 'subFlowVersion', 'version', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'version of the flow', 0),
(1, 'sys', 'SysAct_BatchSubFlow', 'subFlowSaveSerial', 'save serial', 'TextField', 0, 3, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'build of the flow, 0 for the one bwe runs', 0),
(1, 'sys', 'SysAct_BatchSubFlow', 'bindingSQueue', 'queue subject', 'TextField', 0, 4, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'simpleData subject whose queue gives the rows', 0),
(1, 'sys', 'SysAct_BatchSubFlow', 'syncAsynFlag', 'sync', 'TextField', 0, 5, 's', 0, 0, 'sync', 0, 'c', 1, 0, 0, 'sync: wait for all children; else go on', 0),
-- SysAct_PubPipedMsg: sends message with argText on the pipe pipeName; responsedTarget is how many nodes took it.
(1, 'sys', 'SysAct_PubPipedMsg', 'pipeName', 'pipe', 'TextField', 0, 1, 's', 0, 0, '_bwe_pipe_break_', 0, 'c', 1, 0, 0, 'pipe to send on (Delay nodes wait on _bwe_pipe_break_)', 0),
(1, 'sys', 'SysAct_PubPipedMsg', 'message', 'message', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'message to send', 0),
(1, 'sys', 'SysAct_PubPipedMsg', 'argText', 'text', 'TextField', 0, 3, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'text sent with the message', 0),
(1, 'sys', 'SysAct_PubPipedMsg', 'responsedTarget', 'receivers', 'TextField', 0, 4, 's', 0, 0, '', 0, 's', 1, 0, 0, 'number of nodes that took the message', 0),
-- SysAct_SerialGenerator: serial is the next number of businessLabel.
(1, 'sys', 'SysAct_SerialGenerator', 'businessLabel', 'label', 'TextField', 0, 1, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'counter to take the next number of', 0),
(1, 'sys', 'SysAct_SerialGenerator', 'serial', 'serial', 'TextField', 0, 2, 'l', 0, 0, '0', 0, 's', 1, 0, 0, 'number taken', 0),
-- SysAct_LoopCheck: counts the passes in runLoops; runRet continue, then loopsEnd after loops passes.
(1, 'sys', 'SysAct_LoopCheck', 'loops', 'loops', 'TextField', 0, 1, 'i', 0, 0, '1', 0, 'c', 1, 0, 0, 'passes before loopsEnd', 0),
(1, 'sys', 'SysAct_LoopCheck', 'runLoops', 'passes', 'TextField', 0, 2, 'i', 0, 0, '0', 0, 's', 1, 0, 0, 'passes so far', 0),
(1, 'sys', 'SysAct_LoopCheck', 'incTimesThisTime', 'count this pass', 'CheckBox', 0, 3, 'b', 0, 0, 'true', 0, 'c', 1, 0, 0, 'count the pass', 0),
-- UpdateInstProp: writes the variables of propertiesXml (WfProperties XML) into the instance instId.
(1, 'sys', 'UpdateInstProp', 'instId', 'instance', 'TextField', 0, 1, 'i', 0, 0, '0', 0, 'c', 1, 0, 0, 'instance to update', 0),
(1, 'sys', 'UpdateInstProp', 'propertiesXml', 'variables', 'TextField', 0, 2, 's', 0, 0, '', 0, 'c', 1, 0, 0, 'variables as WfProperties XML', 0),
-- OrJoin: after the first branch arrives, waits up to maxBranchWaitLen for the others to end.
(1, 'sys', 'OrJoin', 'maxBranchWaitLen', 'branch wait', 'TextField', 0, 1, 's', 0, 0, '10S', 0, 'c', 1, 0, 0, 'time to wait for the other branches', 0);
-- == end bwe ==
