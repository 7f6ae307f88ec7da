/*
 * Holds the descriptive state of one table in an ETL model: a numeric id, schema, catalog and
 * name, source and target flags, lists of integer ids for outgoing and incoming mappings, a
 * property bag, paint info and an optional metadata picker. Concrete subclasses must supply
 * checkProperties. getSchemaPrefixedTableName builds the name used in SQL from the schema, catalog
 * and table fields, and its result depends on whether a picker has been set. Setters store the
 * given references as they are, and getters hand back the same objects, so callers share them with
 * the bean.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.db.meta.I_MetaPicker;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * describe a table;
 */
public abstract class AbstractEtlTableBean implements I_EtlProperty {
   
   protected static final Log log = LogFactory.getLog();
   private int                tableId;
   private String             schema;
   protected String           catalog      = "";

   
   private String				tableName;
   private boolean            sourceFlag   = false;
   private boolean            targetFlag   = false;
   /**
    * Both mapping id lists start empty so callers can add to them at once, but the setters can
    * replace them with any list, including null.
    */
   private List<Integer>      outMapBeans  = new ArrayList<Integer>();
   private List<Integer>      inMapBeans   = new ArrayList<Integer>();

   /**
    * The property bag starts as an empty instance and, like the lists, can be swapped out through
    * setProperties.
    */
   protected WfProperties     properties   = new WfProperties();
   private boolean            onlineMetaFlag = false;
   
   private JgCellPaintInfo    paintInfo;
   
   private I_MetaPicker      metaPicker;

// default constructor
   public AbstractEtlTableBean() {
      // The default bean has id 0 and empty strings for schema, catalog and table name.
      this( 0, "", "", "" );
   }


   /**
    * Arguments are stored without checks, and the catalog argument overrides the field's initial
    * empty string, so passing null leaves catalog null.
    */
   public AbstractEtlTableBean( int tableId, String schema, String catalog, String table ) {
      super();
      this.tableId = tableId;
      this.schema = schema;
      this.catalog = catalog;
      this.tableName = table;
   }


   /**
    * @return the sourceFlag
    */
   public boolean isSourceFlag() {
      return sourceFlag;
   }


   /**
    * @param sourceFlag the sourceFlag to set
    */
   public void setSourceFlag(boolean sourceFlag) {
      this.sourceFlag = sourceFlag;
   }


   /**
    * @return the targetFlag
    */
   public boolean isTargetFlag() {
      return targetFlag;
   }


   /**
    * @param targetFlag the targetFlag to set
    */
   public void setTargetFlag(boolean targetFlag) {
      this.targetFlag = targetFlag;
   }


   /**
    * @return the outMapBeans
    */
   public List<Integer> getOutMapBeans() {
      // Returns the live list, so anything a caller adds or removes changes this bean.
      return outMapBeans;
   }


   /**
    * @param outMapBeans the outMapBeans to set
    */
   public void setOutMapBeans(List<Integer> outMapBeans) {
      this.outMapBeans = outMapBeans;
   }


   /**
    * @return the inMapBeans
    */
   public List<Integer> getInMapBeans() {
      return inMapBeans;
   }


   /**
    * @param inMapBeans the inMapBeans to set
    */
   public void setInMapBeans(List<Integer> inMapBeans) {
      this.inMapBeans = inMapBeans;
   }


   @Override
   public WfProperties getProperties() {
      return properties;
   }
   /**
    * Each subclass supplies its own check of the property bag; this class never calls it.
    */
   public abstract void checkProperties();
   
   /**
    * @return the onlineMetaFlag
    */
   @XmlTransient
   public boolean isOnlineMetaFlag() {
      // @XmlTransient on this getter keeps the flag out of JAXB binding, so it is neither written
      // nor read with the rest of the bean.
      return onlineMetaFlag;
   }


   /**
    * @param onlineMetaFlag the onlineMetaFlag to set
    */
   public void setOnlineMetaFlag(boolean onlineMetaFlag) {
      this.onlineMetaFlag = onlineMetaFlag;
   }


   /**
    * @return the paintInfo
    */
   public JgCellPaintInfo getPaintInfo() {
      return paintInfo;
   }


   public void setPaintInfo(JgCellPaintInfo paintInfo) {
      this.paintInfo = paintInfo;
   }
   



   // ==============================================
   // Getters & Setters

   
   public void setProperties(WfProperties properties) {
      this.properties = properties;
   }


   public int getTableId() {
      return tableId;
   }


   public void setTableId(int tableId) {
      this.tableId = tableId;
   }


   public String getTableName() {
      return tableName;
   }


   public void setTableName(String tableName) {
      this.tableName = tableName;
   }


   public String getSchema() {
      return schema;
   }


   public void setSchema(String schema) {
      this.schema = schema;
   }

   public String getSchemaPrefixedTableName(){
	   // A picker, when set, takes precedence and is the only path that uses catalog; otherwise
	   // schema "DW" with table "ORDERS" gives "DW.ORDERS", and a null or empty schema gives just
	   // "ORDERS".
	   if(metaPicker != null){
		   return metaPicker.getSqlName(schema, catalog, tableName);
	   }
	   else if(schema !=null && schema.length() != 0){
		   return schema+"."+tableName;
	   }
	   else
		   return tableName;
   }


   /**
    * @return the catalog
    */
   public String getCatalog() {
      return catalog;
   }


   /**
    * @param catalog the catalog to set
    */
   public void setCatalog(String catalog) {
      this.catalog = catalog;
   }

   public void setMetaPicker(I_MetaPicker metaPicker){
  	 // Setting a picker changes the output of getSchemaPrefixedTableName, and setting null returns
  	 // it to the schema-dot-table rule.
  	 this.metaPicker = metaPicker;
  }


}
