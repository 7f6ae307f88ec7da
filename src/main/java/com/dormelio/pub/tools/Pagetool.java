/*
 * Cuts one page out of a collection. It clamps the requested page index to the pages that exist,
 * adds that page's items to the caller's collection and fills returnedPageInfo with the counts.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.unit.PageInfo;

import java.util.Collection;

/**
 * 页面工具。<br>
 * 
 */
public class Pagetool {

	/**
	 * 对指定数据按页码和大小进行分析<br>
	 * 
	 * @param dataPool
	 *            :Collection<Object>
	 * @param pageSize
	 *            :每页数据量
	 * @param requestedPageIdx
	 *            :请求的页码（从0开始）；若大于总页数，则为最后一页数据
	 * @param returnedPageData
	 *            :Collection<Object>:返回的页面数据
	 * @param returnedPageInfo
	 *            :PageInfo:返回的页面信息，已经用pageSize和requestedPageIdx填充
	 * @return boolean
	 */
	public static boolean pagination(Collection dataPool, int pageSize,
			int requestedPageIdx, Collection returnedPageData,
			PageInfo returnedPageInfo) {
		// 计算总页数
		int totalPages = (int) Math.ceil((double) dataPool.size() / pageSize);
		// 25 items with pageSize 10 give 3 pages, so a request for page 5 becomes page 2. An empty
		// pool gives 0 pages; the index goes to -1 here and to 0 below.
		if (requestedPageIdx >= totalPages) {
			requestedPageIdx = totalPages - 1;
		}
		if (requestedPageIdx < 0) {
			requestedPageIdx = 0;
		}

		int firstDataIdx = requestedPageIdx * pageSize; // 第一个返回的数据idx，从0开始。
		// 计算本页数据大小
		int currentPageDatas = 0;
		int dataIdx = 0;
		for (Object o : dataPool) {
			// 一个笨重的遍历算法
			dataIdx++;

			// dataIdx is 1-based. For page 2 above, items 21 to 25 are added. currentPageDatas
			// reaches pageSize + 1 on the item that breaks the loop, hence the Math.min below.
			if (dataIdx <= firstDataIdx)
				continue;
			else if (++currentPageDatas > pageSize)
				break;
			else
				returnedPageData.add(o);
		}

		returnedPageInfo.setCurrentPageIdx(requestedPageIdx);
		returnedPageInfo.setCurrentPageSize(Math.min(currentPageDatas, pageSize)); // 当前页数据大小
		returnedPageInfo.setPageSize(pageSize); // 设置每页数据大小
		returnedPageInfo.setTotalPages(totalPages); // 设置总页数
		returnedPageInfo.setTotalRecords(dataPool.size()); // 设置总数据量
		returnedPageInfo.setTotalPages(totalPages);
		return true;
	}

}
