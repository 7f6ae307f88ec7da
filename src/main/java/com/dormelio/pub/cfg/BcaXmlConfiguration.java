/*
 * Base class for the application's XML configuration files, built on commons-configuration's
 * XMLConfiguration. A bare file name is resolved inside SGlobal.configDir, and the file is loaded
 * at most once until reloadConfig forces a fresh read. loadConfig runs that load and then the
 * subclass hook loadConfigEx. While autoSaveDefaultValue is true, each typed getter that misses a
 * key stores the caller's default in the tree, so the next writeFile or save puts it in the file.
 * Saves always pretty-print the written file using SGlobal.fileEncoding.
 */
package com.dormelio.pub.cfg;

import com.dormelio.pub.tools.Arraytool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Xmltool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Bca XML 配置文件的抽象基类,读取缺省值时可自动写回配置
 */
public abstract class BcaXmlConfiguration extends XMLConfiguration {
    protected static final Log log = LogFactory.getLog();

    public int runningTipsMask = 0x3f;

    /**
     * When true, a getter asked for a missing key adds the default to the tree; when false, the
     * default is only returned.
     */
    protected boolean autoSaveDefaultValue = true;

    public BcaXmlConfiguration(String fileName) throws ConfigurationException {
        // this() must run before setFile, so encoding and delimiter settings are in place before
        // any load.
        this();
        // A name containing either slash is taken as a path; "bca-status-config.xml" becomes
        // config/bca-status-config.xml on a system whose separator is '/'. The directory is read
        // once here, so a later change to SGlobal.configDir does not move existing objects.
        if ( fileName.contains("/") || fileName.contains("\\") ) {
            setFile(new File(fileName));
        } else {
            setFile(new File(SGlobal.getConfigFilePath(fileName)));
        }
    }

    public BcaXmlConfiguration() {
        this.setEncoding(SGlobal.fileEncoding);
        // Turns off splitting of values at the list delimiter, so a value containing commas is
        // read back as one string.
        setDelimiterParsingDisabled(true);
    }

    
    private boolean loadFlag = false;
    /**
     * The first successful call sets loadFlag, and later calls return without touching the file;
     * reloadConfig gets around this by calling super.load directly.
     */
    public void load() throws ConfigurationException{
        if ( loadFlag ) {
            return;
        }
        super.load();
        loadFlag = true;
    }
    public final boolean loadConfig() throws ConfigurationException {
        this.load();
        return this.loadConfigEx();
    }
    protected abstract boolean loadConfigEx();
    
    /**
     * 注意addProperty并不会去判断元素是否存在，存在多条时会得到一个多值的列表
     *
     * saveProperty 是更新属性，如果已经存在多条属性则全部删除后插入
     */
    public void saveProperty(String key, Object defaultValue) {
        if ( containsKey(key) ) {
            clearProperty(key);
        }
        addProperty(key, defaultValue);
    }

    @Override
    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        // A missing key under auto-save stores the default and returns it unchanged; otherwise the
        // base method applies its usual conversion and default handling. Every typed getter below
        // follows the same pattern.
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getBigDecimal(key, defaultValue);
        }

    }

    @Override
    public BigInteger getBigInteger(String key, BigInteger defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getBigInteger(key, defaultValue);
        }

    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getBoolean(key, defaultValue);
        }

    }

    @Override
    public Byte getByte(String key, Byte defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getByte(key, defaultValue);
        }

    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getDouble(key, defaultValue);
        }

    }

    @Override
    public Float getFloat(String key, Float defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getFloat(key, defaultValue);
        }

    }

    @Override
    public int getInt(String key, int defaultValue) {
        // The primitive default is boxed here, so the stored value is an Integer.
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getInt(key, defaultValue);
        }

    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getInteger(key, defaultValue);
        }

    }

    @Override
    public List getList(String key, List defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getList(key, defaultValue);
        }

    }

    @Override
    public Long getLong(String key, Long defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getLong(key, defaultValue);
        }

    }

    @Override
    public Short getShort(String key, Short defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getShort(key, defaultValue);
        }

    }

    @Override
    public String getString(String key, String defaultValue) {
        if ( !containsKey(key) && autoSaveDefaultValue ) {
            addProperty(key, defaultValue);
            return defaultValue;
        } else {
            return super.getString(key, defaultValue);
        }

    }

    public void setAutoSaveDefaultValue(boolean autoSaveDefaultValue) {
        this.autoSaveDefaultValue = autoSaveDefaultValue;
    }

    /**
     * 比如可以通过fire事件等，在此同步所有的设置到 config对象上
     */
    protected abstract void prepareSave();

    /**
     * prepareSave runs first so subclasses can copy their state into the tree; a failed save is
     * logged, not thrown.
     */
    public void writeFile() {
        try {
            prepareSave();
            save();
        } catch ( ConfigurationException ex ) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
        }
    }

    public void save() throws ConfigurationException {
        save(true);

    }

    /**
     * The base save writes the file first, and Xmltool then reformats that file on disk when
     * prettyXml is true.
     */
    public void save(boolean prettyXml) throws ConfigurationException {
        super.save();
        if ( prettyXml ) {
            Xmltool.prettyXmlFile(getAbsoluteFileName(),SGlobal.fileEncoding);
        }
    }

    public String  getAbsoluteFileName() {
        File f = getFile();
        // Returns an empty string when no file has been set.
        if ( f == null ) {
            return "";
        } else {
            return getFile().getAbsolutePath();
        }
    }

    /**
     * 获得某配置段前缀下的一些匹配子配置项的key
     * 
     * @param  subCfg   子配置
     * @param  filterRegx   过滤正则式
     * @return  子配置项的key列表
     */
    public List<String> getChildrenList(Configuration subCfg, String filterRegx){
      // Each key under subCfg is cut by the Stringtool call with "." as separator, and the result
      // is kept only if the compiled pattern matches the whole of it.
      Pattern p = Regxtool.compileRegularX(filterRegx, true, false);
      List<String> childrenList=new UniqueArrayList<String>();            
      for ( Iterator it = subCfg.getKeys(); it.hasNext(); ) {
        String key=Stringtool.getLeadingWord((String) it.next(), ".");
        if ( p.matcher(key).matches() ) {
          childrenList.add(key);
        }
      }
      return childrenList;
    }
    
    /**
     * 获得某配置段前缀下的一些匹配子配置项的key
     * 
     *
     * @param  subCfg   配置
     * @param  keyName   关键字段名
     * @param  filterRegx   过滤正则式
     * @return  子配置项的key列表
     */
    public List<String> getChildrenList(Configuration subCfg, String keyName,String filterRegx) {
      // Collects keys exactly as the two-argument overload does.
      Pattern p = Regxtool.compileRegularX(filterRegx, true, false);
      List<String> childrenList = new UniqueArrayList<String>();
      for ( Iterator it = subCfg.getKeys(); it.hasNext(); ) {
        String key = Stringtool.getLeadingWord((String) it.next(), ".");
        if ( p.matcher(key).matches() ) {
          childrenList.add(key);
        }
      }
      return childrenList;
    }
    
    /**
     * Saves with pretty-printing but skips prepareSave, unlike writeFile, and logs any
     * ConfigurationException.
     */
    public void saveEx(){
      try {
        this.save();
      } catch ( ConfigurationException ex ) {
        log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
      }
    }
    
    /**
     * For each bean property named in propNames, reads grpName.property through this.getString,
     * using the bean's current value as the default. Under auto-save, a missing key is therefore
     * written back with the bean's value: for group "db" and a property port holding 5432, a
     * missing "db.port" is stored as "5432". The string is then converted to the property type and
     * passed to the setter if one exists. A failure on one property is logged and the loop goes on
     * to the next.
     */
    protected void loadConfigGroup(String grpName,Object cfgBean,String[] propNames){
        for(PropertyDescriptor pd:PropertyUtils.getPropertyDescriptors(cfgBean)){
            if(Arraytool.isArrayContainsObj(propNames, pd.getName())){
                String pk=grpName+'.'+pd.getName();
                try{
                    Method m=pd.getReadMethod();
                    Object o=m.invoke(cfgBean);
                    // A null bean value becomes the empty string, and that empty string is what
                    // gets stored for a missing key.
                    String sval=this.getString(pk,(o==null)?"":o.toString());
                    Object val=Wftool.getValByType(sval, pd.getPropertyType());
                    m=pd.getWriteMethod();
                    if(m!=null){
                        m.invoke(cfgBean, val);
                    }
                }catch(Exception ex){
                    log.error("prop="+pd.getShortDescription()+':'+ex.getMessage(), ex);
                }

            }
        }
        
    }
    
    /**
     * Clears the tree and reloads from the file, bypassing loadFlag, then runs loadConfig so the
     * subclass hook sees the fresh values; loadConfig's own load call returns at once since the
     * flag is still set.
     */
    public void reloadConfig(){
        try {
            super.clear();
            super.load();
            this.loadConfig();
        } catch ( ConfigurationException ex ) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ ex.getMessage(), ex);
        }
    }
}
