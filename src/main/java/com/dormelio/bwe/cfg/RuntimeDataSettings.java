package com.dormelio.bwe.cfg;

/**
 * Properties of the RuntimeDataSettings group. BweConfig names them in loadConfigGroup, so keep
 * those names in step when renaming.
 */
public class RuntimeDataSettings {

    /**
     * Initial values: trail off, buffer of 1024, kept for 7 days.
     */
    private boolean instTrailEnable = false;
    private int instTrailBufSize = 1024;
    private int instTrailKeepDays = 7;
    
    /**
     * These have no initializer, so they stay 0 and false unless the loaded settings set them.
     */
    private int defaultRunningDataSaveInterval;
    private boolean ignoreEmptyStringSaving;
    private boolean ignoreFinalVarsSaving;

    /**
     * @return the defaultRunningDataSaveInterval
     */
    public int getDefaultRunningDataSaveInterval() {
        return defaultRunningDataSaveInterval;
    }

    /**
     * @param defaultRunningDataSaveInterval the defaultRunningDataSaveInterval
     * to set
     */
    public void setDefaultRunningDataSaveInterval(int defaultRunningDataSaveInterval) {
        this.defaultRunningDataSaveInterval = defaultRunningDataSaveInterval;
    }

    /**
     * @return the ignoreEmptyStringSaving
     */
    public boolean isIgnoreEmptyStringSaving() {
        return ignoreEmptyStringSaving;
    }

    /**
     * @param ignoreEmptyStringSaving the ignoreEmptyStringSaving to set
     */
    public void setIgnoreEmptyStringSaving(boolean ignoreEmptyStringSaving) {
        this.ignoreEmptyStringSaving = ignoreEmptyStringSaving;
    }

    /**
     * @return the ignoreFinalVarsSaving
     */
    public boolean isIgnoreFinalVarsSaving() {
        return ignoreFinalVarsSaving;
    }

    /**
     * @param ignoreFinalVarsSaving the ignoreFinalVarsSaving to set
     */
    public void setIgnoreFinalVarsSaving(boolean ignoreFinalVarsSaving) {
        this.ignoreFinalVarsSaving = ignoreFinalVarsSaving;
    }

    /**
     * @return the instTrailBufSize
     */
    public int getInstTrailBufSize() {
        return instTrailBufSize;
    }

    /**
     * @param instTrailBufSize the instTrailBufSize to set
     */
    public void setInstTrailBufSize(int instTrailBufSize) {
        this.instTrailBufSize = instTrailBufSize;
    }

    /**
     * @return the instTrailEnable
     */
    public boolean isInstTrailEnable() {
        return instTrailEnable;
    }

    /**
     * @param instTrailEnable the instTrailEnable to set
     */
    public void setInstTrailEnable(boolean instTrailEnable) {
        this.instTrailEnable = instTrailEnable;
    }

    /**
     * @return the instTrailKeepDays
     */
    public int getInstTrailKeepDays() {
        return instTrailKeepDays;
    }

    /**
     * @param instTrailKeepDays the instTrailKeepDays to set
     */
    public void setInstTrailKeepDays(int instTrailKeepDays) {
        this.instTrailKeepDays = instTrailKeepDays;
    }
    
    
}
