/*
 * Shows text in a wide, unwrapped text pane with line numbers and runs it as a modal dialog
 * through work(), which blocks until a toolbar button hides the dialog and then returns which
 * button closed it. OK passes the text to the I_TextEditor callback and closes only when that
 * succeeds, while the close button records Cancel and notifies the callback. The external-edit
 * button saves the text to a temporary file, launches the configured editor program on it and,
 * when the process finishes, reloads the file into the pane if it is editable. Save-as writes the
 * text to a chosen file, and addAction puts extra actions on a second toolbar that stays hidden
 * until then.
 */
package com.dormelio.pub.gui;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TextEditPanel extends javax.swing.JPanel {

  final static Log log = LogFactory.getLog();
  /**
   * Receives the applied text and the cancel and editor-reselection notices; when null, OK is
   * disabled.
   */
  final I_TextEditor apply;
  /**
   * Editor executable path, kept wrapped in double quotes; the quotes are stripped again when the
   * process is launched.
   */
  private String exEditor;

  /**
   * Without a callback OK is disabled, and the external editor path starts empty.
   */
  public TextEditPanel() {
    this(null, null, null, "");

  }

  /**
   * exEditor must not be null, since its start is tested; a path such as C:\ed\ed.exe is stored
   * with surrounding quotes added. initComponents has to run first because the icon and title
   * overrides below replace the defaults it sets.
   */
  public TextEditPanel(I_TextEditor apply, Icon applyIcon, String applyTitle, String exEditor) {
    initComponents();
    LineNumberHeaderView lnheadView = new LineNumberHeaderView(editorPane.getFont());
    // The row header scrolls vertically with the text and shows line numbers measured with the
    // editor's font.
    jScrollPane1.setRowHeaderView(lnheadView);
    // The text pane never narrows to the viewport, so the horizontal bar is kept visible at all
    // times.
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    this.apply = apply;
    if (!exEditor.startsWith("\"")) {
      exEditor = "\"" + exEditor + "\"";
    }
    this.exEditor = exEditor;
    okButton.setEnabled(apply != null);
    if (applyIcon != null) okButton.setIcon(applyIcon);
    if (!Stringtool.isStringEmpty(applyTitle)) okButton.setText(applyTitle);
    // Hidden until addAction puts something on it.
    jToolBar2.setVisible(false);
  }

  /**
   * When callByButton is true, a failed launch offers to pick another executable and retries once
   * with callByButton false, so a second failure does not prompt again.
   */
  private void exEditProc(boolean callByButton) {
    StringBuffer info = new StringBuffer();
    final String fileName = Filetool.getTempFileName("java", true);
    // If no temporary name can be obtained, nothing is written or started.
    if (fileName == null) return;
    Filetool.saveStringToTextFile(fileName, editorPane.getText());
    I_ProcessCallback callback = new I_ProcessCallback() {
      @Override
      public void onProcessFinish(String tag, Object... args) {
        Ret info01 = new Ret();
        // A read-only pane keeps its text, so changes saved in the external editor are dropped
        // together with the file.
        if (editorPane.isEditable()) {
          String content = Filetool.readStringFromTextFile(fileName, new int[]{0}, info01);
          if (content != null) {
            editorPane.setText(content.toString());
          } else {
            // The temporary file is still deleted below when reading fails.
            log.error("readStringFromTextFile <%s> error: %s", fileName, info01);
          }
        }
        Filetool.deleteFile(fileName);
      }

      @Override
      public void onProcessAbort(String tag, Object... args) {
        Filetool.deleteFile(fileName);
      }

      @Override
      public void onRunningException(Exception ex, Object... args) {
        Filetool.deleteFile(fileName);
        log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
      }

      @Override
      public void onInputStream(String text) {
      }

      @Override
      public void onErrorStream(String text) {
      }
    };
    // The editor path without its quotes and the file name go to the process as separate arguments.
    boolean b = Ostool.runShell(true, ".", Long.MAX_VALUE, callback, info, log, exEditor.replace("\"", ""), fileName);
    if (!b && callByButton) {
      boolean sel = Wftool.confirmDialogFmt("请选择编辑器", "外部编辑启动错误。可能没有选择合适的编辑器。\n要选择编辑器吗？", info);
      if (sel) {
        JFileChooser fc = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "可执行文件", "exe");
        fc.setFileFilter(filter);
        fc.showOpenDialog(AbstractApp.getApp().getMainFrame());
        File f = fc.getSelectedFile();
        if (f != null) {
          // The chosen path is quoted the same way as in the constructor and reported to apply
          // before the retry.
          exEditor = "\"" + f.getAbsolutePath() + "\"";
          if (apply != null) apply.editorReSelected(exEditor);
          exEditProc(false);
        }
      }
    }
  }

  /**
   * A left-aligned panel at the top holds the extra toolbar followed by the main toolbar, and the
   * editor fills the centre inside the scroll pane.
   */
  private void initComponents() {
    jPanel1 = new javax.swing.JPanel();
    jToolBar2 = new JToolBar();
    jToolBar1 = new javax.swing.JToolBar();
    okButton = new javax.swing.JButton();
    exEditButton = new javax.swing.JButton();
    saveasButton = new javax.swing.JButton();
    closeButton = new javax.swing.JButton();
    jScrollPane1 = new javax.swing.JScrollPane();
    // A fixed preferred width of 4000 and no viewport width tracking make long lines run to the
    // right and scroll horizontally instead of wrapping at the visible width.
    editorPane = new javax.swing.JTextPane() {
      @Override
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = 4000;
        return d;
      }

      @Override
      public boolean getScrollableTracksViewportWidth() {
        return false;
      }

    };

    setLayout(new java.awt.BorderLayout());

    jPanel1.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

    jPanel1.add(jToolBar2);

    okButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/ok.gif")));
    okButton.setText(null);
    okButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }

    });
    jToolBar1.add(okButton);

    exEditButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/textarea.gif")));
    exEditButton.setText(null);
    exEditButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        exEditButtonActionPerformed(evt);
      }

    });
    jToolBar1.add(exEditButton);

    saveasButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/SaveAs.gif")));
    // Only Save-as has a caption, read from the package bundle; the other buttons show icons
    // alone.
    ResourceBundle bundle = ResourceBundle.getBundle("com/dormelio/pub/gui/Bundle");
    saveasButton.setText(bundle.getString("TextEditPanel.saveasButton.text"));
    saveasButton.setFocusable(false);
    saveasButton.setHorizontalTextPosition(SwingConstants.CENTER);
    saveasButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    saveasButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveasButtonActionPerformed(evt);
      }

    });
    jToolBar1.add(saveasButton);

    closeButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/cancel.gif")));
    closeButton.setText(null);
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeButtonActionPerformed(evt);
      }

    });
    jToolBar1.add(closeButton);

    jPanel1.add(jToolBar1);

    add(jPanel1, java.awt.BorderLayout.NORTH);

    jScrollPane1.setViewportView(editorPane);

    add(jScrollPane1, java.awt.BorderLayout.CENTER);

  }

  private void exEditButtonActionPerformed(java.awt.event.ActionEvent evt) {
    exEditProc(true);
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Ok is set only once the apply succeeded, so work() returns it only then. A failed apply
    // leaves the dialog open, and closing it after that returns Cancel.
    if (this.apply == null) {
      Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "apply为空.");
      return;
    }
    Ret ret = this.apply.applyPerfermed(editorPane.getText());
    if (ret.isRetSuccess()) {
      // A successful apply with an empty info string closes without a message.
      if (ret.getInfoString().length() != 0)
        Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, ret.getInfoString());
      exitButton = Const.DialogButton.Ok;
      // Hiding the modal dialog lets the blocked setVisible(true) call in work() return.
      dlg.setVisible(false);
    } else {
      Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, ret.getInfoString());
    }
  }

  /**
   * Cancel is set before hiding, so work() returns Cancel even after an earlier failed OK.
   */
  private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
    exitButton = Const.DialogButton.Cancel;
    if (this.apply != null) this.apply.cancelPerfermed();
    dlg.setVisible(false);
  }

  /**
   * Opens the chooser in exp/file, creating that directory when missing, and filters by the
   * extension given to work() under the dialog title, so it relies on work() having run. A null or
   * empty extension makes FileNameExtensionFilter throw, and that exception, like any other here,
   * is only logged.
   */
  private void saveasButtonActionPerformed(java.awt.event.ActionEvent evt) {
    String path = Filetool.getOsSepaPath("exp/file");
    Filetool.isDirExist(path, true);
    File initDir = new File(path);
    try {
      JFileChooser fc = new JFileChooser(initDir);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      FileNameExtensionFilter filter = new FileNameExtensionFilter(dlg.getTitle(),
              extension);
      fc.setFileFilter(filter);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.showSaveDialog(AbstractApp.getApp().getMainFrame());
      File f = fc.getSelectedFile();
      if (f != null) {
        String locatedFileName = f.getAbsolutePath();
        if (SGlobal.debugLogEnable) log.debug("保存文件：%s", locatedFileName);
        // Saves the current editor contents and reports success or failure from the returned Ret.
        Ret ret = Filetool.saveStringToTextFile(locatedFileName, getText());
        Wftool.messageDialog(ret.isRetSuccess(), ret.getInfoString());
      }
    } catch (Exception ex) {
      log.error("%s : %s", ex.getClass().getName(), ex.getMessage());
    }
  }

  javax.swing.JButton closeButton;
  javax.swing.JButton exEditButton;
  javax.swing.JTextPane editorPane;
  javax.swing.JPanel jPanel1;
  javax.swing.JScrollPane jScrollPane1;
  javax.swing.JToolBar jToolBar1;
  javax.swing.JToolBar jToolBar2;

  javax.swing.JButton okButton;
  javax.swing.JButton saveasButton;

  /**
   * Stays Cancel unless OK applies the text, so closing the dialog any other way returns Cancel.
   */
  Const.DialogButton exitButton = Const.DialogButton.Cancel;
  /**
   * Created by work(); the button handlers and save-as use it, so they must not run before work().
   */
  JDialog dlg;
  /**
   * Set by work() and used only as the save-as filter extension.
   */
  String extension;

  /**
   * Builds a modal dialog owned by frame with this panel as content and rect as bounds (rect must
   * not be null), sets whether the text can be edited, and blocks in setVisible(true) until a
   * button hides the dialog. exitButton is not reset here, so a second call on the same panel
   * starts from the previous result.
   */
  public Const.DialogButton work(JFrame frame, String title, String extension, boolean editable, Rectangle rect) {
    this.dlg = new JDialog(frame, title, true);
    this.extension = extension;
    dlg.setBounds(rect);
    dlg.setContentPane(this);
    editorPane.setEditable(editable);
    dlg.setVisible(true);
    return exitButton;
  }

  public void setText(String text) {
    editorPane.setText(text);
  }

  public String getText() {
    return editorPane.getText();
  }

  /**
   * Each added action becomes a toolbar button and makes the extra toolbar visible.
   */
  public void addAction(Action a) {
    jToolBar2.add(a);
    jToolBar2.setVisible(true);
  }

}
