/*
 * Computes window rectangles placed inside the screen or a parent container, either centred or
 * pinned to an edge with offsets. It also turns rectangles into strings of semicolon-separated x,
 * y, w and h values and back. Any call given no container measures against getScreenBounds, which
 * falls back to 1024x768 when there is no GUI. getRectangleFromString also knows two special
 * values, full screen and preferred size, and may return the shared topFrameRect, which callers
 * are expected to set.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;

public class Layouttool {

    static Log log = LogFactory.getLog();

    /**
     * 顶层窗口显示范围，用于全屏的子窗口的获取父坐标
     */
    public static Rectangle topFrameRect = null;

    /**
    * 依据dim的长和宽，返回屏幕居中的坐标
    * @param dim
    * @return 返回屏幕居中的坐标
    */
    public static Rectangle getPreferredDialogBounds(Dimension dim) {
     // Changes the caller's Dimension in place before centring: 400x300 becomes 405x325, and the
     // caller keeps seeing the enlarged size.
     dim.height += 25;
     dim.width += 5;
     return getCenterBounds(dim);
 }

 /**
  * 得到屏幕内的west,east,中央，与 north, south的坐标
  */
 public static Rectangle getBounds(Const.LayoutDir hdir,Const.LayoutDir vdir, int width, int height,int hoffset,int voffset) {
     return getBounds(null, hdir, vdir, width, height, hoffset, voffset);
 }

 /**
  * 得到parentFrame内的west,east,中央，与 north,South的坐标
  */
 public static Rectangle getBounds(Container parentFrame,Const.LayoutDir hdir,Const.LayoutDir vdir, int width, int height,int hoffset,int voffset) {
     // East, South and Center use the container's width and height. West and North place x and y
     // at the offset from 0, and only Center adds r.x or r.y. For a 1024-wide screen and width
     // 200, West with hoffset 10 gives x=10, East gives 1024-200-10=814, and Center gives
     // (1024-200)/2=412.
     Rectangle r=getComponentBounds(parentFrame);
     int x=1,y=1;
     switch(hdir){
         case West  :x=hoffset;break;
         case East  :x=r.width-width-hoffset;break;
         case Center:x=r.x+(r.width-width)/2;break;
         // Any other direction only logs an error and leaves x at 1. The vertical switch below
         // does the same for y.
         default: log.error("irregular hdir <%s> on getBounds.",hdir);
     }
     switch(vdir){
         case Center: y=r.y+(r.height-height)/2;break;
         case North : y=voffset;break;
         case South : y=r.height-height-voffset;break;
         default: log.error("irregular vdir <%s> on getBounds.",vdir);
     }
     return new  Rectangle(x,y,width,height);
 }

 /**
  * 得到主屏的中央坐标
  */
 public static Rectangle getCenterBounds(int width,int height) {
     return getCenterBounds((Container)null,width,height);
 }

 /**
  * 返回此主屏幕中央
  */
 public static Rectangle getCenterBounds(Dimension dim) {
     return getCenterBounds((Container)null,dim.width,dim.height);
 }

 /**
  * 得到父容器的范围
  * 如果f容器为null,则为屏幕范围
  */
 public static Rectangle getComponentBounds(Container f) {
     if (f!=null) {
         return f.getBounds();
     } else {
         return getScreenBounds();
     }
 }
 /**
     * 得到显示设备的范围，无图形界面时返回1024x768
     */
    public static Rectangle getScreenBounds() {
        // Without a GUI the Toolkit is not asked at all, and a fixed 1024x768 area at the origin
        // is used instead.
        if (AbstractSysApp.isGuiEnabledS()) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            return new Rectangle(0,0,screenSize.width,screenSize.height);
        } else {
            return new Rectangle(0,0,1024,768);
        }
    }

 /**
  * 得到父容器中央的坐标
  * 如果parentFrame为null,则为屏幕中央
  */
 public static Rectangle getCenterBounds(Container parentFrame,int width,int height) {
     Rectangle r=getComponentBounds(parentFrame);
     return getCenterBounds(r,width,height);
 }

   /**
     * 在传入的矩形内，获取居中的矩形
     * @param parentRect 传入的矩形，根据parentRect的(x,y)为基准
     * @param width 传入的宽
     * @param height 传入的高
     */
    public static Rectangle  getCenterBounds(Rectangle parentRect,int width,int height) {
        // Example: centring 200x100 in (0,0,1024,768) gives x=412 and y=334. A rectangle wider or
        // taller than its parent would get a negative origin, so it is clamped to 0 below and
        // shown from the top-left instead.
        int x=parentRect.x+(parentRect.width-width)/2;
        int y=parentRect.y+(parentRect.height-height)/2;
        if (x<0) {
            x=0;
        }
        if (y<0) {
            y=0;
        }
        return new  Rectangle(x,y,width,height);
    }

    public static String getRectangleString(Rectangle rect){
        // Produces the semicolon-separated x, y, w and h form that getRectangleFromString parses
        // back.
        SimpleStringMapComposer m=new SimpleStringMapComposer(";");
        m.putVal("x", rect.x);
        m.putVal("y", rect.y);
        m.putVal("w", rect.width);
        m.putVal("h", rect.height);
        return m.toString();
    }

    public static String getRectangleString(Rectangle2D rect,double scale){
        SimpleStringMapComposer m=new SimpleStringMapComposer(";");
        // Each value is multiplied by scale and written as a double, so the result may contain
        // fractions that getRectangleFromString later truncates.
        m.putVal("x", rect.getX()*scale);
        m.putVal("y", rect.getY()*scale);
        m.putVal("w", rect.getWidth()*scale);
        m.putVal("h", rect.getHeight()*scale);
        return m.toString();
    }


    /**
     * 从字符串中获取对应的矩形范围
     * 键值为x,y,w,h开头
     * @param drawInfo 矩形数据描述
     *      _preferred_size_ 表示首选项矩形范围
     *      _full_screen_ 表示按屏幕得到的矩形
     * @param insureRectVisible 是否保证由左上角确定的矩形可见
     * @param preferredSize 当drawInfo=_preferred_size_有效
     * @return 返回转换后的矩形，如果drawInfo无x,y设置，则
     * 给出屏幕居中的矩形,尺寸由drawInfo的w,h提供
     */
    public static Rectangle getRectangleFromString(String drawInfo
            ,boolean insureRectVisible,Dimension preferredSize){
        if("_full_screen_".equals(drawInfo)) {
            // Returns the shared topFrameRect object itself rather than a copy when it is set, so
            // a caller that changes the result changes it for every later caller.
            return topFrameRect==null?getScreenBounds():topFrameRect;
        } else if ("_preferred_size_".equals(drawInfo) && preferredSize!=null) {
            return getCenterBounds(preferredSize.width,preferredSize.height);
        }
        Rectangle r=new Rectangle();
        SimpleStringMapComposer m=new SimpleStringMapComposer(drawInfo,";",true);
        // Missing keys default to x=-1, y=-1, w=400 and h=300. The int cast truncates a fractional
        // value, so "12.7" becomes 12.
        r.x=(int)Numtool.parseFloat(m.getVal("x","-1"),0);
        r.y=(int)Numtool.parseFloat(m.getVal("y","-1"),0);
        r.width=(int)Numtool.parseFloat(m.getVal("w","400"),0);
        r.height=(int)Numtool.parseFloat(m.getVal("h","300"),0);
        // An x or y of -1, whether missing or given, centres the rectangle on the screen. For
        // example "w=400;h=300" alone gives (312,234,400,300) on a 1024x768 screen.
        if (r.x==-1 || r.y==-1) {
            return getCenterBounds((Container)null,r.width,r.height);
        }
        if (insureRectVisible) {
            // Only the top-left corner is pulled onto the screen; the width and height are left
            // unchanged.
            r.x=Math.max(r.x, 0);
            r.y=Math.max(r.y, 0);
        }
        return r;
    }

    /**
     * 调整dlg至屏幕中央位置
     * @param dlg
     */
    public static void setDlgCenterBounds(JDialog dlg) {
         // Centres the dialog at its preferred size exactly. Unlike getPreferredDialogBounds, no
         // margin is added and the dialog's own Dimension is not changed.
         Rectangle rect=getCenterBounds(dlg.getPreferredSize());
         dlg.setBounds(rect);
    }
 
 
}
