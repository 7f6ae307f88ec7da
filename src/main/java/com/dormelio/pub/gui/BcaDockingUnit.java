/*
 * Bundles everything needed to place one component in a docking layout: the component, its size
 * weight, the docking window that holds it, its title and icon, and whether it starts minimized.
 * The constructor sets every field at once, and each field also has a getter and setter, so a unit
 * can be built up front and adjusted later.
 */
package com.dormelio.pub.gui;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.infonode.docking.DockingWindow;

public class BcaDockingUnit {
    private JComponent comp ;
    /**
     * Relative share of space, compared with the other units' weights.
     */
    private float      sizeWeight ;
    /**
     * Whether the unit is shown minimized; the getter uses the get prefix rather than is.
     */
    private boolean    minimizedState ;
    private String     title;
    private Icon       icon;
    /**
     * Docking window that hosts the component, passed in by the caller.
     */
    private DockingWindow dockingWindow;

    public BcaDockingUnit(JComponent comp, float sizeWeight, DockingWindow dockingWindow, String title, Icon icon, boolean minimizedState) {
        this.comp = comp;
        this.sizeWeight = sizeWeight;
        this.dockingWindow = dockingWindow;
        this.title = title;
        this.icon = icon;
        this.minimizedState = minimizedState;
    }

    public JComponent getComp() {
        return comp;
    }

    public void setComp(JComponent comp) {
        this.comp = comp;
    }

    /**
     * 获取空间分配比率
     */
    public float getSizeWeight() {
        return sizeWeight;
    }

    /**
     * 设置空间分配比率
     */
    public void setSizeWeight(float sizeWeight) {
        this.sizeWeight = sizeWeight;
    }

    public boolean getMinimizedState() {
        return minimizedState;
    }

    public void setMinimizedState(boolean minimizedState) {
        this.minimizedState = minimizedState;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public DockingWindow getDockingWindow() {
        return dockingWindow;
    }

    public void setDockingWindow(DockingWindow dockingWindow) {
        this.dockingWindow = dockingWindow;
    }


}
