/*
 * Route port kinds, with Unknown as the final constant.
 */
package com.dormelio.templ.pub;

/**
 * 路由端口类型
 */
public enum TRoutePortType{

	  TBean,

	  TBeanProp,
	  
	  TBox,
	  
	  TBoxProp,

	  TGen,
	  
	  TExport,
	  
	  Unknown
	
}
