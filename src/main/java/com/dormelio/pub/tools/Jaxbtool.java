/*
 * Converts objects to and from XML through JAXB for one package per instance, with optional zip
 * compression on the byte forms. getJaxbtool hands out one cached instance per package name. Each
 * instance builds its JAXBContext lazily on first use, and its Marshaller and Unmarshaller from
 * that context on the first marshal or unmarshal, then keeps reusing them. Errors are logged
 * rather than thrown: reading returns null and writing returns "" or null.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * 用于实现JAXB绑定JAVA对象类与XML文件互相转换的工具类
 */
public class Jaxbtool {

    protected static final Log log = LogFactory.getLog();

    private JAXBContext jaxbContext = null;

    private Marshaller marshaller = null;

    private Unmarshaller unMarshaller = null;       

    /**
     * Cache of instances keyed by package name. Repeated calls with the same name return the same
     * instance and therefore share its context and marshallers. Entries are never removed.
     */
    private static final Map<String,Jaxbtool> tools = new HashMap();

    final String jaxbIndexPkg;

    private Jaxbtool(String jaxbIndexPkg) {
        this.jaxbIndexPkg=jaxbIndexPkg;
        log.debug("JAXBContext locate:%s", Toolfunc.locateClassFile(JAXBContext.class.getName()));
    }        

    public static Jaxbtool getJaxbtool(String jaxbIndexPkg) {
        Jaxbtool t = tools.get(jaxbIndexPkg);
        if (t==null) {
            t=new Jaxbtool(jaxbIndexPkg);
            tools.put(t.jaxbIndexPkg,t);
        }
        return t;
    }

    /**
     * 第一次调用此函数时，按jaxbIndexPkg所标识的包名创建JAXBContext，
     * 例如包com.bca.caba下有ObjectFactory.java，则传入"com.dormelio.caba"
     * @return 创建失败时返回null
     */
    public JAXBContext getJaxbContext() {
        // If newInstance throws, jaxbContext stays null, so the next call tries to build the
        // context again instead of remembering the failure.
        if (jaxbContext == null) {
            try {
                if (SGlobal.debugLogEnable)
                    log.debug(Toolfunc.locateClassFile(JAXBContext.class.getName()));
                jaxbContext = JAXBContext.newInstance(jaxbIndexPkg);
            } catch (javax.xml.bind.JAXBException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
            }
        }
        return jaxbContext;
    }



    /**
     * 将xml字符串转换成对应的Java对象，返回此对象
     * 例如转换 Ret.xml 对应到 Ret.java bean对象
     * @param xml
     * @return 将xml字符串转换成的java对象
     */
    public synchronized Object unmarshal(String xml) {
        // The Unmarshaller is created once and reused. The method is synchronized because JAXB
        // Unmarshaller instances are not thread-safe, so two threads must not use it at the same
        // time.
        if (unMarshaller == null) {
            try {
                getJaxbContext();
                if (jaxbContext != null) {
                    unMarshaller = jaxbContext.createUnmarshaller();
                }
            } catch (Exception ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
                return null;
            }
        }
        try {
            Reader reader = new java.io.StringReader(xml);
            // 禁止DTD与外部实体
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // A new factory is made on each call with external entities and DTD support switched
            // off, so a document type declaration in the input cannot pull in outside content.
            // Parsing through the stream reader below is what makes these settings apply.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(reader);
            Object o = unMarshaller.unmarshal(xsr);
            xsr.close();
            reader.close();
            return o;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * 将对应字节解压，再转换成java对象
     * @param bytes
     * @return 返回null表示出错
     */
    public Object unzipUnmarshal(byte[] bytes) {
        // Declared outside the try so the catch block can log the unzipped text along with the
        // error.
        String xml="";
        try {
            StringBuffer errInfo=new StringBuffer();
            xml = Ziptool.unzipByteArrayToString(bytes, errInfo);
            // A null result from the unzip means decompression failed, and it is reported as null
            // just like an unmarshal failure.
            if (xml==null) {
                return null;
            }
            return unmarshal(xml);
        } catch (Exception ex) {
            log.error(ex.getMessage()+":"+xml,ex);
            return null;
        }
        
    }

    /**
     *
     * 将javabean 对象转换为 XML 输出
     * @param bean
     * @return 返回 字符串xml 描述的bean对象
     */
    public synchronized String marshal(Object bean) {
        // A null bean yields "" without touching the context. "" is also returned when the context
        // or marshaller cannot be created, or when marshalling throws.
        if (bean==null) {
            return "";
        } else if (marshaller==null) {
            try {
                if (getJaxbContext()==null) {
                    return "";
                }
                // Created once and then reused. Like unmarshal, marshal is synchronized because a
                // JAXB Marshaller is not thread-safe.
                marshaller = jaxbContext.createMarshaller();
            } catch (javax.xml.bind.JAXBException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
                return "";
            }
        }
        try {
            Writer writer = new StringWriter();
            marshaller.marshal(bean,writer);
            writer.close();
            return writer.toString();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
            return "";
        }
    }
        
    public byte[] zipMarshal(Object logBean) {
        String xml = marshal(logBean);
        // An empty string from marshal, meaning a null bean or any marshalling error, becomes null
        // instead of zipped empty data.
        if (xml==null || xml.length()==0) {
            return null;
        } else {
            StringBuffer errInfo=new StringBuffer();
            return Ziptool.zipStringToByteArray(xml, errInfo);
        }
    }       

}
