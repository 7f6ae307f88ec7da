/*
 * Holds one workflow message: routing fields, a keyword, an ordered list of titled property lists
 * and an optional DOM for XML output. Attribute lookups scan that list by title, with paraList as
 * the default title, and return empty values rather than failing when the list is missing. A
 * static table gives, for each publish topic, the topic a reply goes out on, letting a responder
 * address its answer from the incoming publishID.
 */
package com.dormelio.api.pub;

import com.dormelio.pub.WfDom;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WfMsgUnit {
    public static final String WF_ROOT_NAME ="BWF";
    public static final String WF_ENGINE_NAME="bwe";
    public static final String WF_BASE_NAME="wfbase";

    /**
     * Routing fields start empty; the full constructor does not set msgSerial, and publishID
     * starts null.
     */
    public String msgSerial="";
	public String publishID;
	public String destHost="";
	public String destApp="";
	public String sourceHost="";
	public String sourceApp="";
	public String keyWord="";
	public String replyTo="";
    /**
     * Expected to hold only AttrTitleAndData items with non-null titles, since the lookups cast
     * each element and call equals on its title.
     */
    public ArrayList attrTitleAndDataList=null;
    static Log log=LogFactory.getLog();

    /**
     * Topic to reply topic, filled by the static block at the end of the class.
     */
    static HashMap<String,String> replyPublishIDList=new HashMap<String, String>();

    /**
     * Publish topic names; each WF_X2Y constant is answered on WF_Y2X, and WF_BC on itself.
     */
    public static class TopicID {
    //ENGINE:
        public static final String BC="WF_BC";

        public static final String B2E="WF_B2E";
        public static final String B2C="WF_B2C";
        public static final String B2A="WF_B2A";
        public static final String B2M="WF_B2M";

        public static final String E2B="WF_E2B";
        public static final String E2C="WF_E2C";
        public static final String E2A="WF_E2A";
        public static final String E2M="WF_E2M";

    //PARENT:
        public static final String A2P="WF_A2P";

        public static final String A2B="WF_A2B";
        public static final String A2E="WF_A2E";
        public static final String A2C="WF_A2C";
        public static final String A2M="WF_A2M";

        public static final String P2A="WF_P2A";
    //CONTROLSTUB:
        public static final String C2B="WF_C2B";
        public static final String C2E="WF_C2E";
        public static final String C2A="WF_C2A";
        public static final String C2M="WF_C2M";

    //MONITOR:
        public static final String M2B="WF_M2B";
        public static final String M2E="WF_M2E";
        public static final String M2A="WF_M2A";
        public static final String M2C="WF_M2C";
    }

    public WfDom dom;

    public WfMsgUnit() {
   }

    /**
     * Stores the given list reference as is, so later changes the caller makes to it are visible
     * here.
     */
    public WfMsgUnit(String publishID,String destHost,String destApp,String sourceHost,String sourceApp,String keyWord,String replyTo,ArrayList attrTitleAndDataList) {
        this.publishID=publishID;
        this.destApp=destApp;
        this.destHost=destHost;
        this.sourceApp=sourceApp;
        this.sourceHost=sourceHost;
        this.keyWord=keyWord;
        this.replyTo=replyTo;
        this.attrTitleAndDataList=attrTitleAndDataList;
    }

    /**
     * Empty string when no DOM has been attached.
     */
    public String asXML(){
        if(dom!=null) {
            return dom.asXML(false);
        }
        return "";
    }

    /**
     * Example: "WF_B2E" gives "WF_E2B", "WF_A2P" gives "WF_P2A"; a topic not in the table gives an
     * empty string.
     */
    public static  String getReplyPublishID(String pubID){
        final String s=replyPublishIDList.get(pubID);
           if(s!=null){
               return s;
           }
        return "";
    }

    static public enum MessageType {Notify,SeizewaitTimeout,CommitwaitTimeout,Discard,Else}

    public String getAttrValue(String attrName) {
        return getAttrValue(MsgDef.PT_paraListTitle,attrName);
    }

    /**
     * The first item whose title equals the argument wins, and later items with the same title are
     * not consulted; a null list or an absent title yields an empty string.
     */
    public String getAttrValue(String title,String attrName) {
        if(attrTitleAndDataList==null){
            return "";
        }
        for(int i=0;i<attrTitleAndDataList.size();i++){
            AttrTitleAndData ptl=(AttrTitleAndData)attrTitleAndDataList.get(i);
            if(ptl.title.equals(title)){
               return ptl.data.getPropValAsString(attrName);
            }
        }
        return "";
    }

    /**
     * Same first-match scan as getAttrValue, but returns the item itself, or null when the list is
     * null or no title matches.
     */
    public AttrTitleAndData getParaListFromTitle(String title){
        if(attrTitleAndDataList==null){
            return null;
        }
        Iterator it=attrTitleAndDataList.iterator();
        while(it.hasNext()){
            AttrTitleAndData ptl=(AttrTitleAndData)it.next();
            if(ptl.title.equals(title)){
                return ptl;
            }
        }
        return null;
    }

    /**
     * Lists the routing fields, then each attribute block in list order; msgSerial and publishID
     * are not included.
     */
    public String overview(){
        String s="";
        s+="destHost="+destHost+", destApp="+destApp+", sourceHost="+sourceHost+", sourceApp="+sourceApp+", keyWord="+keyWord+", replyTo="+replyTo;

        if(attrTitleAndDataList==null){
            return s;
        }
        for(int i=0;i<attrTitleAndDataList.size();i++){
            AttrTitleAndData ptl=(AttrTitleAndData)attrTitleAndDataList.get(i);
            s+="\nAttr title: "+ptl.title+"  ";
            s+=ptl.data.listAllProperties(" ");
        }

        return s;
    }

    static {
        // Every TopicID constant gets an entry, so getReplyPublishID returns a non-empty topic for
        // each of them.
        replyPublishIDList.put(TopicID.BC,TopicID.BC);

        // Pairs are registered in both directions, so replying to a reply returns to the original
        // topic.
        replyPublishIDList.put(TopicID.B2E,TopicID.E2B);
        replyPublishIDList.put(TopicID.B2C,TopicID.C2B);
        replyPublishIDList.put(TopicID.B2A,TopicID.A2B);
        replyPublishIDList.put(TopicID.B2M,TopicID.M2B);

        replyPublishIDList.put(TopicID.E2B,TopicID.B2E);
        replyPublishIDList.put(TopicID.E2C,TopicID.C2E);
        replyPublishIDList.put(TopicID.E2A,TopicID.A2E);
        replyPublishIDList.put(TopicID.E2M,TopicID.M2E);

        replyPublishIDList.put(TopicID.P2A,TopicID.A2P);
        replyPublishIDList.put(TopicID.A2P,TopicID.P2A);

        replyPublishIDList.put(TopicID.A2B,TopicID.B2A);
        replyPublishIDList.put(TopicID.A2E,TopicID.E2A);
        replyPublishIDList.put(TopicID.A2C,TopicID.C2A);
        replyPublishIDList.put(TopicID.A2M,TopicID.M2A);

        replyPublishIDList.put(TopicID.C2B,TopicID.B2C);
        replyPublishIDList.put(TopicID.C2E,TopicID.E2C);
        replyPublishIDList.put(TopicID.C2A,TopicID.A2C);
        replyPublishIDList.put(TopicID.C2M,TopicID.M2C);

        replyPublishIDList.put(TopicID.M2B,TopicID.B2M);
        replyPublishIDList.put(TopicID.M2E,TopicID.E2M);
        replyPublishIDList.put(TopicID.M2A,TopicID.A2M);
        replyPublishIDList.put(TopicID.M2C,TopicID.C2M);
    }
}
