/*
 * Two-list chooser: the left list shows available values not yet chosen, and the right list holds
 * the chosen ones. Four buttons move the selected items, or everything, between them. Each list is
 * backed by its own DefaultListModel, created before the constructor body so initComponents can
 * hand them to the JXLists. wfinit fills both models from the caller's lists and must run before
 * the ">>" and "<<" buttons, which rebuild the models from the stored availableDataList.
 * getSelectedValues reads the right model in display order.
 */
package com.dormelio.pub.gui.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * <br> used to select elements in one list and move them into the other list
 */
public class JListSelectPane extends javax.swing.JPanel {

    /**
     * Creates new form JListSelectPane
     */
    public JListSelectPane() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The button column uses no layout manager; each button gets fixed bounds 50 wide by 30
        // tall, stacked from y 40 down to y 130, so adding a button means picking new coordinates
        // by hand.
        jPanel1 = new javax.swing.JPanel();
        jPanel1.setLayout(null);
        jPanel1.setAlignmentX(0.0f);
        selectAllButton = new javax.swing.JButton();
        selectAllButton.setText(">>");
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllButtonActionPerformed(evt);
            }
        });
        jPanel1.add(selectAllButton);
        selectAllButton.setBounds(10, 40, 50, 30);
        selectButton = new javax.swing.JButton();
        selectButton.setText(">");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        jPanel1.add(selectButton);
        selectButton.setBounds(10, 70, 50, 30);
        unselectButton = new javax.swing.JButton();
        unselectButton.setText("<");
        unselectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unselectButtonActionPerformed(evt);
            }
        });

        jPanel1.add(unselectButton);
        unselectButton.setBounds(10, 100, 50, 30);
        unselectAllButton = new javax.swing.JButton();
        unselectAllButton.setText("<<");
        unselectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unselectAllButtonActionPerformed(evt);
            }
        });

        jPanel1.add(unselectAllButton);
        unselectAllButton.setBounds(10, 130, 50, 30);
        titleLabel = new javax.swing.JLabel();
        titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        titleLabel.setText("title");
        jPanel2 = new javax.swing.JPanel();
        jPanel2.setLayout(new java.awt.BorderLayout());
        jScrollPane1 = new javax.swing.JScrollPane();
        // The JXLists are built on the two models, so every move below only edits listModel1 and
        // listModel2 and the views follow.
        availableValuesJList = new org.jdesktop.swingx.JXList(listModel1);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(150, 130));
        jScrollPane1.setViewportView(availableValuesJList);

        jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);
        leftTitleLabel = new javax.swing.JLabel();
        leftTitleLabel.setText("leftTitle");
        jPanel2.add(leftTitleLabel, java.awt.BorderLayout.NORTH);
        jPanel3 = new javax.swing.JPanel();
        jPanel3.setLayout(new java.awt.BorderLayout());
        jScrollPane2 = new javax.swing.JScrollPane();
        selectedValuesJList = new org.jdesktop.swingx.JXList(listModel2);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(150, 130));
        jScrollPane2.setViewportView(selectedValuesJList);

        jPanel3.add(jScrollPane2, java.awt.BorderLayout.CENTER);
        rightTitleLabel = new javax.swing.JLabel();
        rightTitleLabel.setText("rightTitle");
        jPanel3.add(rightTitleLabel, java.awt.BorderLayout.NORTH);
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the title is fixed at 368 px; below it the left panel and the right panel
        // (preferred 150) can stretch while the button column stays at 68 px.
        layout.setHorizontalGroup(layout.createParallelGroup(
                org.jdesktop.layout.GroupLayout.LEADING).add(titleLabel,
                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 368,
                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
                                layout
                                        .createSequentialGroup().add(jPanel2,
                                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE).add(
                                                jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 68,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jPanel3,
                                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)));
        // Vertically the title sits on top, and the three panels share one row below it, each
        // fixed at 208 px tall.
        layout.setVerticalGroup(layout.createParallelGroup(
                org.jdesktop.layout.GroupLayout.LEADING).add(
                layout.createSequentialGroup().add(titleLabel).add(
                        layout
                                .createParallelGroup(
                                        org.jdesktop.layout.GroupLayout.LEADING).add(jPanel2,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 208,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jPanel1,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 208,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jPanel3,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 208,
                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * "<<" button - moves all available values back to the left list
     */
    private void unselectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Both models are cleared and the left one is refilled from availableDataList, so values
        // that were only in the right list and are not available are dropped.
        listModel1.clear();
        listModel2.clear();
        for (Object o : availableDataList) {
            listModel1.addElement(o);
        }
    }

    /**
     * "<" button
     */
    private void unselectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Object[] objs = selectedValuesJList.getSelectedValues();
        for (Object o : objs) {
            // Items are appended to the end of the left list, not put back where they were;
            // removeElement drops only the first equal element, so with duplicates one copy moves
            // per selected item.
            listModel1.addElement(o);
            listModel2.removeElement(o);
        }
    }

    /**
     * ">" button
     */
    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Selected values come back in ascending index order, and the array is taken before the
        // loop edits the model.
        Object[] objs = availableValuesJList.getSelectedValues();
        for (Object o : objs) {
            listModel2.addElement(o);
            listModel1.removeElement(o);
        }
    }

    /**
     * ">>" button - moves all available values to the right list
     */
    private void selectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Like "<<" but fills the right list, so every available value becomes selected and any
        // selected value absent from availableDataList is dropped.
        listModel1.clear();
        listModel2.clear();
        for (Object o : availableDataList) {
            listModel2.addElement(o);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel leftTitleLabel;
    private javax.swing.JLabel rightTitleLabel;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JButton selectButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JButton unselectAllButton;
    private javax.swing.JButton unselectButton;
    private org.jdesktop.swingx.JXList availableValuesJList;
    private org.jdesktop.swingx.JXList selectedValuesJList;

    // End of variables declaration//GEN-END:variables

    DefaultListModel listModel1 = new DefaultListModel();
    /**
     * listModel2 is filled in by the instance initializer below; both models exist before the
     * constructor body runs initComponents, which needs them non-null.
     */
    DefaultListModel listModel2;

    {
        listModel2 = new DefaultListModel();
    }

    /**
     * Kept by wfinit so the "all" buttons can rebuild both lists; it stays null until wfinit is
     * called.
     */
    List availableDataList;

    /**
     * @param availableDataList   - values which can be selected
     * @param selectedDataList    - values shown in the right list
     * @param title         - title of the view
     * @param leftTitle     - label of the left list
     * @param rightTitle    - label of the right list
     */
    @SuppressWarnings("unchecked")
    public void wfinit(List availableDataList, List selectedDataList, String title, String leftTitle,
            String rightTitle) {
        this.availableDataList = availableDataList;
        leftTitleLabel.setText(leftTitle);
        rightTitleLabel.setText(rightTitle);
        listModel1.clear();
        // Available values already in selectedDataList are skipped via contains, which uses
        // equals; for available [a, b, c] and selected [b], the left list shows [a, c] and the
        // right list shows [b].
        for (Object o : availableDataList) {
            if (selectedDataList.contains(o))
                continue;
            listModel1.addElement(o);
        }
        listModel2.clear();
        // The right list shows selectedDataList as given, including values that are not in
        // availableDataList.
        for (Object o : selectedDataList) {
            listModel2.addElement(o);
        }
        // A null or empty title removes the title label from the panel instead of showing blank
        // text.
        if (title == null || title.length() <= 0)
            remove(titleLabel);
        else
            titleLabel.setText(title);
    }

    public List getSelectedValues() {
        // Returns a fresh list, so callers can change it without touching the right-hand model.
        List l = new ArrayList();
        Enumeration enumeration = listModel2.elements();
        while (enumeration.hasMoreElements()) {
            l.add(enumeration.nextElement());
        }
        return l;
    }
}
