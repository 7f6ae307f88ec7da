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
