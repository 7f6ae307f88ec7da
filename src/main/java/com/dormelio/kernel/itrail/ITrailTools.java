/*
 * Maps each trail step type to its Chinese display label.
 */
package com.dormelio.kernel.itrail;

public class ITrailTools {

    public static String getITrailTypeText (BcaITrailType itype) {
        switch (itype) {
            case CreateInst: return "创建实例";
            case DestroyInst: return "销毁实例";
            case CreateRoute: return "创建路由";
            case DestroyRoute: return "销毁路由";
            case EnterNode: return "进入节点";
            case LeftNode: return "离开节点";
            case PassConnection: return "通过连接";
            case PropSnapshot: return "属性快照";
            // Every current constant has its own case, so only a constant added later reaches this
            // fallback. A null itype throws NullPointerException at the switch.
            default:
                return "未知";
        }
    }
}
