/*
 * Holds one input parameter binding of a plugin activity. It records the property name and
 * declared type, the Java type mapped to it, the expression that supplies its value, display
 * order, static/dynamic marker, owning link and semicolon-separated extra info. Alongside this
 * configuration it carries per-run state, the current value and a flag saying whether it is ready,
 * which callers set and reset through the accessors. The extra info is parsed lazily into a cached
 * map that setAdditionalInfo invalidates.
 */
package com.dormelio.agent;

import com.dormelio.pub.util.SimpleStringMapComposer;

import java.io.Serializable;

/**
 * 固定变量或者可执行程序的参数。要指定数据类型。 每个参数都有给定的输入自己需要的数据。要么直接输入值，要么输入要绑定的流程级变量名称。 <p>
 * <br>
 */


public class RuntimeBindedPropValue_Input implements Serializable {
    // 本参数的数据类型要根据具体插件运行时的具体情况获得。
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
     */
    protected String mappedJavaType;

    /**
     * 用户输入的赋予参数的值表达式
     */
    protected String inputBindingTargetExpress;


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


    //实际每次运行时的值是否已就绪。
    protected boolean valueReadyFlag = false;
    //实际每次运行时的值。
    protected Object currentValue;


    /**
     * The bvar argument becomes inputBindingTargetExpress. valueReadyFlag starts false and
     * currentValue null until a run supplies a value.
     */
    public RuntimeBindedPropValue_Input(String runtimePropName, String runtimePropDataType, String mappedJavaType, String bvar, int dispSerial,
                                        String ptypeStaticDynnamic, String runtimePropOwner, String additionalInfo) {
        super();
        this.runtimePropName = runtimePropName;

        this.runtimePropDataType = runtimePropDataType;
        this.mappedJavaType = mappedJavaType;
        this.inputBindingTargetExpress = bvar;
        this.dispSerial = dispSerial;
        this.ptypeStaticDynnamic = ptypeStaticDynnamic;
        this.runtimePropOwner = runtimePropOwner;
        this.additionalInfo = additionalInfo;
    }

    public boolean isValueReadyFlag() {
        return valueReadyFlag;
    }

    /**
     * Nothing in this class resets the flag between runs; it keeps whatever value was last set.
     */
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

    public String getInputBindingTargetExpress() {
        return inputBindingTargetExpress;
    }

    public void setInputBindingTargetExpress(String bvar) {
        this.inputBindingTargetExpress = bvar;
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
        // Dropping the cached map forces getAdditionalInfoMap to parse the new text on its next
        // call.
        sm = null;
    }

    /**
     * Transient, so it is not serialized; after deserialization it is null and the map is rebuilt
     * on first use.
     */
    private transient SimpleStringMapComposer sm = null;

    /**
     * additionalInfo解析后的具体参数的映射。 <p>
     * 第一次调用即生成并被缓存，修改additionalInfo后重新生成。<p>
     */
    public SimpleStringMapComposer getAdditionalInfoMap() {
        if (sm == null) {
            // Splits additionalInfo on ";". Assigning the field only through setAdditionalInfo
            // keeps this cache in step with the text.
            sm = new SimpleStringMapComposer(this.additionalInfo,
                    ";", true);
        }
        return sm;
    }

    @Override
    public String toString() {


        // Shows only the name, binding expression and current value, leaving out the type, owner
        // and display fields.
        return "RuntimeBindedPropValue_Input{" +
                "runtimePropName=" + runtimePropName +
                ", inputBindingTargetExpress=" + inputBindingTargetExpress +

                ", currentValue=" + this.currentValue +
                '}';
    }
}
