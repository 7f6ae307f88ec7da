package com.dormelio.templ.pub;

import com.dormelio.kernel.ResContainer;

/**
 * 容器接口，有图片资源的话，记录下业务插件的 名字，一般是 bpo字段 
 * 便于导入时 建立资源映射，便于导出时复制资源到本地目录
 */

public interface I_hasResContainer{
	/**
	 * Returns the container that records resource names for import mapping and export copying.
	 */
	public ResContainer getResContainer();
}
