/*
 * Serializable holder that keeps an HQL string and its HqlParameters together, so a query and its
 * bound values travel as one object.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

public class HqlBean implements Serializable {

    private static final long serialVersionUID = 20090527L;
    private String hql;
    private HqlParameters p;

    public HqlBean(String hql, HqlParameters p) {
        this.hql = hql;
        this.p = p;
    }

    public String getHql() {
        return hql;
    }

    public void setHql(String hql) {
        this.hql = hql;
    }

    public HqlParameters getP() {
        return p;
    }

    public void setP(HqlParameters p) {
        this.p = p;
    }

    @Override
    public String toString() {
        // Relies on HqlParameters.toString for the parameter part; a null p prints as "null".
        return "HqlBean{" + "hql=" + hql + ", p=" + p + '}';
    }
}
