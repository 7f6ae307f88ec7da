/*
 * Modal dialog that checks a typed user name and password against values fixed at construction.
 * The constructor stores the expected values, builds the form, and hides the user-name row when no
 * expected name is given. The caller then shows the dialog, which blocks while modal, and
 * afterwards reads isCheckOK and isCancelFlag. Only the OK and Cancel handlers set those two flags
 * and hide the dialog, so the results mean something only after one of the buttons has been
 * pressed.
 */
package com.dormelio.pub.gui.auth;

import com.dormelio.templ.pub.AbstractApp;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class SimplePassCheckDlg extends javax.swing.JDialog {

    /**
     * Expected user name; null or empty means the name is not checked and its row is hidden.
     */
    final String rightUserName;
    /**
     * Expected password, compared with equals against the typed characters when OK is pressed.
     */
    final String rightPassword;

    /**
     * Creates new form SimplePassCheckDlg
     *
     * @param title
     * @param prompt
     * @param userName
     * @param pass
     */
    public SimplePassCheckDlg(String title, String prompt,
            String userName, String pass) {
        // The application's main frame, as returned by AbstractApp, becomes the owner, and the
        // dialog is modal, so setVisible(true) blocks the caller until a button hides the dialog.
        super(AbstractApp.getMainFrameOnPossible(), true);
        this.setTitle(title);
        this.rightUserName = userName;
        this.rightPassword = pass;

        // The components must exist before the prompt text is set and before the user-name widgets
        // can be hidden below.
        initComponents();

        this.promptField.setText(prompt);

        //如果没设置用户名，则隐去用户名提示
        if (rightUserName == null || rightUserName.isEmpty()) {
            // Label and field are both hidden under the same condition that makes
            // okButtonActionPerformed skip the name comparison.
            userNameLabel.setVisible(false);
            usernameField.setVisible(false);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        userNameLabel = new JLabel();
        usernameField = new JTextField();
        jLabel2 = new JLabel();
        passField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        jScrollPane1 = new JScrollPane();
        promptField = new JTextPane();

        // The window's close button is ignored, so the dialog can only be left through OK or
        // Cancel, and each of them sets the result flags.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        userNameLabel.setText("用户名:");

        jLabel2.setText("密码:");

        okButton.setText("确定");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(null);

        // The prompt pane takes the panel background, has no border and is read-only, so it looks
        // like a label but still wraps long text inside its scroll pane.
        promptField.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        promptField.setBorder(null);
        promptField.setEditable(false);
        jScrollPane1.setViewportView(promptField);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(userNameLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(usernameField, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(passField, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(okButton)
                            .addComponent(cancelButton))))
                .addContainerGap())
        );
        // Vertically, OK shares a baseline with the user-name row and Cancel with the password
        // row, and only the prompt area grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userNameLabel)
                    .addComponent(usernameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(okButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(passField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    //标记检查是否通过
    private boolean checkOK = false;
    //标记是否点了取消，即主动退出
    private boolean cancelFlag = false;

    /**
     * Both checks must pass. The name test is true when no expected name is set, and &= then also
     * requires the password to match. Example: with an empty expected name and password "abc", any
     * name typed with "abc" gives true, and any other password gives false. The dialog is only
     * hidden, not disposed, so the flags can still be read afterwards.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        //如果正确用户名为空或空串，则不比较用户名
        checkOK = (rightUserName == null || rightUserName.isEmpty()) || rightUserName.equals(usernameField.getText());
        checkOK &= rightPassword.equals(new String(passField.getPassword()));
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Cancel forces a failed check and records that the user quit, so callers can tell a wrong
     * password from a deliberate exit.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        checkOK = false;
        cancelFlag = true;
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    //return true if and only if input username and password match setting
    public boolean isCheckOK() {
        // Stays false until OK is pressed with matching input.
        return checkOK;
    }

    //return true if user click "Cancel"
    public boolean isCancelFlag() {
        // Once Cancel sets it, this class never clears it, even if the dialog is shown again and
        // OK is pressed.
        return cancelFlag;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JButton okButton;
    private JPasswordField passField;
    private JTextPane promptField;
    private JLabel userNameLabel;
    private JTextField usernameField;
    // End of variables declaration//GEN-END:variables
}
