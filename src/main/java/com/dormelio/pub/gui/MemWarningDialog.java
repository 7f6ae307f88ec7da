/*
 * Dialog that reports memory use. A progress bar labelled "used/max" in megabytes sits above a red
 * warning line, and an OK button hides the dialog. The caller builds it, then calls loadMemInfo to
 * fill in the title, the figures and the warning, and then shows it. initComponents lays out the
 * labels, the bar, the field and the button with a GroupLayout.
 */
package com.dormelio.pub.gui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class MemWarningDialog extends JDialog {

    public MemWarningDialog ( java.awt.Frame parent, boolean modal) {
        super( parent, modal ) ;
        initComponents ();
        // Without string painting the bar would not show the text set in loadMemInfo.
        progressBar.setStringPainted( true );
    }
    
    
    public void loadMemInfo ( String title
                             ,long maxMemory
                             ,long totalMemory
                             ,long freeMemory
                             ,String warnInfo ) {
        
        // Integer division by 1024*1024 turns byte counts into whole megabytes, dropping the
        // remainder: 268435456 becomes 256 and 1048575 becomes 0.
        maxMemory /= 1024*1024;
        totalMemory /= 1024 * 1024 ;
        
        // Shows totalMemory over maxMemory, for example "128M/256M".
        progressBar.setString ( String.format( "%dM/%dM", totalMemory, maxMemory) ) ;
        // Scaled first, so the cast to int only sees megabyte values; 4294967296 bytes becomes a
        // maximum of 4096.
        progressBar.setMaximum( ( int ) maxMemory ) ;
        // The bar's fill is totalMemory measured against maxMemory.
        progressBar.setValue  ( ( int ) totalMemory ) ;
        setTitle( title ) ;
        warnInfoField.setText( warnInfo ) ;
       
    }



    private void initComponents() {

        jLabel1 = new JLabel();
        progressBar = new JProgressBar();
        jLabel2 = new JLabel();
        warnInfoField = new JTextField();
        okButton = new JButton();

        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setName( "Form" ); // NOI18N

        jLabel1.setText ( "内存使用:" );
        jLabel1.setName( "jLabel1" ); // NOI18N

        progressBar.setName( "progressBar" ); // NOI18N

        jLabel2.setText( "告警信息:" );
        jLabel2.setName( "jLabel2" ); // NOI18N

        // Warning text is drawn in red.
        warnInfoField.setForeground( new Color( 255, 0, 0 ) );
        warnInfoField.setName( "warnInfoField" ); // NOI18N

        okButton.setText ( "确定" );
        okButton.setName( "okButton" ); // NOI18N
        okButton.addActionListener( new ActionListener(){

            public void actionPerformed( ActionEvent evt ){
                okButtonActionPerformed( evt );
            }
        });

        // Horizontally, each label sits beside a field that stretches to Short.MAX_VALUE, so the
        // bar and the warning field take the extra width. The OK button also stretches, between
        // fixed gaps of 81 and 76.
        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( layout.createSequentialGroup()
                .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                    .addGroup( layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                            .addGroup( layout.createSequentialGroup()
                                .addComponent( jLabel1 )
                                .addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
                                .addComponent( progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                            .addGroup( layout.createSequentialGroup()
                                .addComponent( jLabel2 )
                                .addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
                                .addComponent( warnInfoField, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE ) ) ) )
                    .addGroup( layout.createSequentialGroup()
                        .addGap( 81, 81, 81 )
                        .addComponent( okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .addGap( 76, 76, 76 ) ) )
                .addContainerGap() )
        );
        // Vertically, the bar row, the warning row, an 18-pixel gap and the button are stacked,
        // with the growing gap placed at the bottom.
        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( layout.createSequentialGroup()
                .addContainerGap()
                .addGroup( layout.createParallelGroup( GroupLayout.Alignment.TRAILING, false )
                    .addComponent( jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .addComponent( progressBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                .addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
                .addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                    .addComponent( jLabel2 )
                    .addComponent( warnInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
                .addGap( 18, 18, 18 )
                .addComponent( okButton )
                .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
        );

        pack();
    }


   private void okButtonActionPerformed( ActionEvent evt ){
    // Only hides the dialog; DISPOSE_ON_CLOSE applies only when it is closed from its window
    // frame.
    setVisible( false ) ;
}

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton okButton;
    private JProgressBar progressBar;
    private JTextField warnInfoField;
    // End of variables declaration
    
    
}
