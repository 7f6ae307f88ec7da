/*
 * Kinds of step that a trail records: instance, route, node, connection and property-snapshot
 * events.
 */
package com.dormelio.kernel.itrail;

public enum BcaITrailType {
    CreateInst, DestroyInst,    // 实例的创建、销毁
    CreateRoute, DestroyRoute,  // 路由的创建、销毁
    EnterNode, LeftNode,        // 进入、离开节点
    PassConnection,             // 通过连接
    PropSnapshot;               // 属性快照
}
