/*
 * Serializable holder for a single boolean setting that starts false and is only read, never set,
 * through this class.
 */
package com.dormelio.service.meta;

import java.io.Serializable;

public class MetaServiceConfigBean implements Serializable {
    private static final long serialVersionUID = 20090527;
    /**
     * Package-private, so only code in this package can construct it.
     */
    MetaServiceConfigBean ( ) {}

    boolean isHibernateSqlLogEnabled = false;
    public boolean isIsHibernateSqlLogEnabled ( ) {
        return isHibernateSqlLogEnabled;
    }
}
