/*
 * Immutable holder for an ETL conversion rule: a source data type, a target data type and the
 * expression that converts one into the other, all set once in the constructor.
 */
package com.dormelio.agent.dagent;

public class EtlTransferUnit {

    String sourceDataType;
    String targetDataType;
    String transferExpress;

    public EtlTransferUnit(String sourceDataType, String targetDataType, String transferExpress) {
        this.sourceDataType = sourceDataType;
        this.targetDataType = targetDataType;
        this.transferExpress = transferExpress;
    }

    public String getSourceDataType() {
        return sourceDataType;
    }

    public String getTargetDataType() {
        return targetDataType;
    }

    public String getTransferExpress() {
        return transferExpress;
    }
}
