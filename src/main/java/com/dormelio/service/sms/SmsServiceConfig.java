/*
 * Loads sms-config.xml into the running service. Each child of SmsChannels becomes a channel of
 * the type its SignalType attribute names and goes into the service's channel pool. Each Receiver
 * under ReceiverIds becomes an SmsReceiver keyed by id. If the file is missing or unreadable, a
 * default document with three sample channels and one sample receiver is written first and then
 * loaded like any other. I_BcaSMS_Impl reads the receiver map to expand "rid:" entries.
 */
package com.dormelio.service.sms;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.service.sms.impl.WfSmsChannel;
import com.dormelio.service.sms.impl.WfSmsChannelOnGateProtocal;
import com.dormelio.service.sms.impl.WfSmsChannelOnPDU;
import com.dormelio.service.sms.impl.WfSmsChannelOnSql;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;

public class SmsServiceConfig extends AbstractConfig_classic {

    public final SmsService app;
    public static enum SmsSignalingType { GATE_PROTOCAL, PDU, SMS_BY_SQL, UNKNOWN }
    public static final String SmsXml_root="sms";
    static final String SmsXml_pa_rmi_IIOP_REBIND_NAME_sms = "rmi_IIOP_REBIND_NAME_sms";
    public static final int maxSendTimes = 5;

    public SmsServiceConfig(SmsService app) {
        configFileName = SGlobal.getConfigFilePath("sms-config.xml");
        this.app = app;
    }

    /**
     * An empty value, or any text that is not the exact, case-sensitive name of a constant (such
     * as "pdu"), yields UNKNOWN with an error logged instead of an exception.
     */
    public static SmsSignalingType getSmsSignalingType(String enumStringValue) {
        try {
            if (Stringtool.isStringEmpty(enumStringValue, false)) {
                log.error("null on SmsSignalingType.valueOf : %s. Forced to : %s", enumStringValue, SmsSignalingType.UNKNOWN);
                return SmsSignalingType.UNKNOWN;
            }
            return SmsSignalingType.valueOf(enumStringValue);
        }
        catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException on SmsSignalingType.value Of : %s. Forced to : %s \nerror message: %s",
                    enumStringValue, SmsSignalingType.UNKNOWN, e.getMessage());
            return SmsSignalingType.UNKNOWN;
        }
    }

    /**
     * Joins the constant names with ", ", giving "GATE_PROTOCAL, PDU, SMS_BY_SQL, UNKNOWN" for the
     * comment in the default document.
     */
    private String listSmsSignalingTypes() {
        StringBuilder sb = new StringBuilder();
        boolean firstFlag = true;
        for (SmsSignalingType s : SmsSignalingType.values()) {
            if (firstFlag==false)
                sb.append(", ");
            sb.append(s);
            firstFlag = false;
        }
        return sb.toString();
    }

    @Override
    public void writeInitialConfig() {
        // Builds the default document from scratch; the sample receiver's numbers later split into
        // two entries.
        dom.createNewDocument();
        Element root = dom.getDocument().addElement(SmsXml_root);

        root.addComment("valid SignalType: " + listSmsSignalingTypes());

        Element smsChannels = getElement_CreateOnNull(root, "SmsChannels", "");
        Element demoOnSgip = getElement_CreateOnNull(smsChannels, "DemoOnSgip", "");
        getAttributeValueWithDef(demoOnSgip, "SignalType", SmsSignalingType.PDU.toString());
        Element demoOnModem = getElement_CreateOnNull(smsChannels, "WaveComPDU", "");
        getAttributeValueWithDef(demoOnModem, "SignalType", SmsSignalingType.PDU.toString());
        Element demoOntTable = getElement_CreateOnNull(smsChannels, "SMS_Table_ExampleCarrier", "");
        getAttributeValueWithDef(demoOntTable, "SignalType", SmsSignalingType.SMS_BY_SQL.toString());

        //接收者备案
        Element receiverIds = getElement_CreateOnNull(root, "ReceiverIds", "");
        Element demoReceiver01 = getElement_CreateOnNull(receiverIds, "Receiver", "");
        getAttributeValueWithDef(demoReceiver01, "id", "user01");
        getAttributeValueWithDef(demoReceiver01, "numbers", "13800138000;10086");

        writeToFile();
    }

    @Override
    public boolean loadConfig() {

        // Each fallback writes the defaults, so a missing or unparsable file is replaced by the
        // sample document before loading.
        if (!checkConfigFileExist(true)) {
            writeInitialConfig();
        }

        if (!dom.openDocument(configFileName)) {
            log.warn("failed to load the config(" + configFileName + "), create as default. please check the file.");
            writeInitialConfig();
        }

        Element root = dom.getDocument().getRootElement();
        if (root == null)
            writeInitialConfig();
        // Runs in every case, after any defaults above have been written.
        root = checkRootExist(true);

        //set channels
        loadSmsChannels(root);

        loadSmsReceivers(root);
        writeFileOnNecessary();
        return true;
    }

    public boolean isHibernateSqlLogEnabled = false;

    @Override
    public void loadBasicSettings(Element basicRoot, LinkedHashMap<String, StringEntry> m) {
        assert m != null;
        // Defaults to "no"; the SmsService constructor reads this flag right after loadConfig to
        // switch library logging.
        isHibernateSqlLogEnabled = Numtool.parseBooleanEx( getMapVal_CreateOnNull(m, basicRoot, "isHibernateSqlLogEnabled", "no", "prop", "key", "val") );

    }

    private void loadSmsChannels(Element root) {
        Element smsChannels = getElement_CreateOnNull(root, "SmsChannels", "");
        assert smsChannels != null;
        // Each child element is one channel, and its element name becomes the pool key; WaveComPDU
        // is the key the service picks as its default channel.
        for(Object o : smsChannels.elements()) {
            Element chElem = (Element) o;
            WfSmsChannel smsCh = null;
            try {
                // Enabled defaults to "yes", so a channel without the attribute is loaded.
                boolean enable = Numtool.parseBooleanEx(getAttributeValueWithDef(chElem, "Enabled", "yes"));
                if(!enable) {
                    log.info("sms channel <%s> is disabled, loading ignored.", chElem.getName());
                    continue;
                }

                // A missing SignalType defaults to PDU; UNKNOWN falls to the default branch and
                // creates no channel.
                SmsSignalingType signalingType = getSmsSignalingType(getAttributeValueWithDef(chElem, "SignalType", SmsSignalingType.PDU.toString()));
                switch (signalingType) {
                    case PDU:
                        smsCh = new WfSmsChannelOnPDU(app, chElem.getName());
                        break;
                    case SMS_BY_SQL:
                        smsCh = new WfSmsChannelOnSql(app, chElem.getName());
                        break;
                    case GATE_PROTOCAL:
                        smsCh = new WfSmsChannelOnGateProtocal(app, chElem.getName());
                        break;
                    default:
                        break;
                }
                if (smsCh != null) {
                    // The channel reads its own settings from its element before it is registered
                    // in the pool.
                    smsCh.loadConfig(chElem);
                    app.smsChannelPool.getSmsChannels().put(smsCh.channelName, smsCh);
                }
            }
            catch (Exception e) {
                // An exception skips only this channel; the remaining ones still load.
                log.error("%s : %s on load cofig.", e.getClass(), e.getMessage());
            }
        }
    }

    private void loadSmsReceivers(Element root) {
        // Cleared first so a reload replaces the previous table rather than merging into it.
        smsReceivers.clear();
        Element receiverIds = getElement_CreateOnNull(root, "ReceiverIds", "");
        assert receiverIds != null;
        for(Object o : receiverIds.elements()) {
            Element chElem = (Element) o;
            try {
                String id = getAttributeValueWithDef(chElem, "id", "");
                String numbers = getAttributeValueWithDef(chElem, "numbers", "");
                // A receiver without an id is skipped; a repeated id replaces the earlier entry in
                // the TreeMap.
                if(id.length()==0) continue;
                // SmsReceiver splits the numbers on semicolons, so "13800138000;10086" gives two
                // numbers.
                SmsReceiver recvUnit = new SmsReceiver(id, numbers);
                smsReceivers.put(recvUnit.getId(), recvUnit);
            }
            catch (Exception e) {
                log.error("%s : %s on load cofig.", e.getClass(), e.getMessage());
            }
        }
    }

    /**
     * The TreeMap keeps receivers ordered by id, and the getter returns this live map, not a copy.
     */
    private final Map<String, SmsReceiver> smsReceivers = new TreeMap<>();
    public Map<String, SmsReceiver> getSmsReceivers() {
        return smsReceivers;
    }
}
