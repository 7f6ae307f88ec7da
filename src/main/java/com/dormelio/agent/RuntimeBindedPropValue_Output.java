/*
 * Holds one output parameter binding of a plugin activity, parallel to the input binding. Instead
 * of an input expression, it names the target variable that the produced value is written back to.
 * It keeps the same configuration fields, per-run value and ready flag, and the lazily parsed
 * extra-info map that setAdditionalInfo invalidates. Unlike the input binding, it does not
 * override toString.
 */
package com.dormelio.agent;

import com.dormelio.pub.util.SimpleStringMapComposer;

import java.io.Serializable;

/**
 * 运行时的属性的绑定输出。组件属性，当组件属性业务含义为流程内全程变量时，如何从属性联线、属性名称获得值的值类。
 * 要指定数据类型，绑定到运行时实际的变量名称
 * <p>
 * 此处并不写输出的值，而是写一个变量名。此域变量名将由运行引擎或者通过某种接口回写到流程级变量上。<p>
 */


public class RuntimeBindedPropValue_Output implements Serializable {
    // 本参数的数据类型要根据具体插件运行时的具体情况获得。 <br>
    // 只知道runtimePropName本参数的名称，dataType是运行时根据实际插件的实际配置用到的属性的dataType的字符串表示. 至于java强类型，没有保存。
    private static final long serialVersionUID = 20090527L;
  /**
     * 插件运行时用来表示的变量名称。与插件定义时用的变量名称是一样的，但这个单独拿出来方便关联
     */
    protected String runtimePropName;

  /**
     * 运行时参数原始定义的数据类型。 <p>
     * 插件执行时的参数的真实属性数据类型有可能与本类这里的定义不一样，大家可以进 行类型强转和校验。<p>
     * <br>
     * <p>
     * 也就是插件类字段的javaNative类型的字符串表示
     */
    protected String runtimePropDataType;

    /**
     * 要对应于runtimePropDataType
     *
     */
    protected String mappedJavaType;

    /**
     * 输出要绑定到的目标变量名
     */
    protected String outputBindingTargetVar;


  /**
     * displaySerial 用来将多个参数按一定的次序输出并显示用的,大家如果 不需要显示可以不使用.
     * dispSerial可以与属性父类的一样。
     */
    protected int dispSerial;

    /**
     * 非空：动态。此种变量值由使用插件的人完全提供。 <p>
     * 空: 静态,
     */
    protected String ptypeStaticDynnamic;

    /**
     * 原封不动来自link.sketchName.
     */
    protected String runtimePropOwner;

    /**
     * 附加信息，可由getAdditionalInfoMap解析为映射.
     */
    protected String additionalInfo;


    //实际每次运行时的值是否已就绪
    protected boolean valueReadyFlag = false;
    /**
     * Value for the current run; it stays null until setCurrentValue is called and is paired with
     * valueReadyFlag.
     */
    protected Object currentValue;

    /**
     * outputTargetVar becomes outputBindingTargetVar; valueReadyFlag starts false and currentValue
     * null.
     */
    public RuntimeBindedPropValue_Output(String runtimePropName, String runtimePropDataType, String mappedJavaType,
                                         String outputTargetVar, int dispSerial,
                                         String ptypeStaticDynnamic, String runtimePropOwner, String additionalInfo) {
        super();
        this.runtimePropName = runtimePropName;
        this.runtimePropDataType = runtimePropDataType;
        this.mappedJavaType = mappedJavaType;
        this.outputBindingTargetVar = outputTargetVar;
        this.dispSerial = dispSerial;
        this.ptypeStaticDynnamic = ptypeStaticDynnamic;
        this.runtimePropOwner = runtimePropOwner;
        this.additionalInfo = additionalInfo;
    }

    public boolean isValueReadyFlag() {
        return valueReadyFlag;
    }

    public void setValueReadyFlag(boolean valueReadyFlag) {
        this.valueReadyFlag = valueReadyFlag;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public String getRuntimePropName() {
        return runtimePropName;
    }

    public void setRuntimePropName(String runtimePropName) {
        this.runtimePropName = runtimePropName;
    }

    public String getRuntimePropDataType() {
        return runtimePropDataType;
    }

    public void setRuntimePropDataType(String runtimePropDataType) {
        this.runtimePropDataType = runtimePropDataType;
    }

    public String getMappedJavaType() {
        return mappedJavaType;
    }

    public void setMappedJavaType(String mappedJavaType) {
        this.mappedJavaType = mappedJavaType;
    }


    /**
     * 可以与属性父类的一样。
     */
    public int getDispSerial() {
        return dispSerial;
    }

    public void setDispSerial(int dispSerial) {
        this.dispSerial = dispSerial;
    }

    public String getPtypeStaticDynnamic() {
        return ptypeStaticDynnamic;
    }

    public void setPtypeStaticDynnamic(String ptypeStaticDynnamic) {
        this.ptypeStaticDynnamic = ptypeStaticDynnamic;
    }

    public String getRuntimePropOwner() {
        return runtimePropOwner;
    }

    public void setRuntimePropOwner(String runtimePropOwner) {
        this.runtimePropOwner = runtimePropOwner;
    }


    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
        // Clearing the cached map makes the next getAdditionalInfoMap call parse the new text
        // rather than return the old map.
        sm = null;
    }

    public String getOutputBindingTargetVar() {
        return outputBindingTargetVar;
    }

    /**
     * Changing the target leaves currentValue and the ready flag as they were.
     */
    public void setOutputBindingTargetVar(String outputBindingTargetVar) {
        this.outputBindingTargetVar = outputBindingTargetVar;
    }

    /**
     * Transient, so it is not serialized; after deserialization it is null and gets rebuilt on
     * first use.
     */
    private transient SimpleStringMapComposer sm = null;

    /**
     * additionalInfo解析后的具体参数的映射。 <p>
     * 第一次调用即生成并被缓存，修改additionalInfo后重新生成。<p>
     */
    public SimpleStringMapComposer getAdditionalInfoMap() {
        if (sm == null) {
            // Splits additionalInfo on ";" once and reuses the result until setAdditionalInfo
            // clears it.
            sm = new SimpleStringMapComposer(this.additionalInfo,
                    ";", true);
        }
        return sm;
    }
}
