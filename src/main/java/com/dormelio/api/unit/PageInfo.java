/*
 * Serializable holder of the five numbers that describe one page of a paged result. copyFrom takes
 * all five from another instance. It computes nothing itself, so callers must keep the counts
 * consistent with each other.
 */
package com.dormelio.api.unit;

import java.io.Serializable;

/**
 * 分页信息：当前页序号、当前页数据量、每页数据量、总页数、总数据量。
 */
public class PageInfo implements Serializable {
    private static final long serialVersionUID = 20090527L;

    /**
     * All five start at 0, so a fresh instance describes an empty result until it is filled.
     */
    private int currentPageIdx;
    private int currentPageSize;
    private int pageSize;
    private int totalPages;
    private int totalRecords;

    public PageInfo() {
    }

    /**
     * Copies field by field, so later changes to p do not reach this instance. A null p throws
     * NullPointerException on the first read.
     */
    public void copyFrom(PageInfo p) {
        this.currentPageIdx = p.currentPageIdx;
        this.currentPageSize = p.currentPageSize;
        this.pageSize = p.pageSize;
        this.totalPages = p.totalPages;
        this.totalRecords = p.totalRecords;
    }

    public int getCurrentPageIdx() {
        return currentPageIdx;
    }

    public void setCurrentPageIdx(int currentPageIdx) {
        this.currentPageIdx = currentPageIdx;
    }

    public int getCurrentPageSize() {
        return currentPageSize;
    }

    public void setCurrentPageSize(int currentPageSize) {
        this.currentPageSize = currentPageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
