package jp.pribevel.emulator.jr100.fskloader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * このソフトについてのダイアログ.
 */
public class AboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JLabel jLabel2 = null;
    private JButton jButton = null;

    /**
     * コンストラクタ
     */
    public AboutDialog(JFrame frame) {
        // Passing true makes the dialog modal, so a call to setVisible(true) does not return until
        // OK disposes the dialog.
        super(frame, true);
        initialize();
    }

    /**
     * このクラスを初期化する.
     */
    private void initialize() {
        this.setTitle("JR100ProgramLoaderについて");
        this.setResizable(false);
        this.setContentPane(getJContentPane());
        // pack must follow setContentPane because it sizes the window from the labels and the
        // button, and the centring on the next line uses that final size.
        this.pack();
        this.setLocationRelativeTo(getOwner());
    }

    /**
     * このダイアログのメインペインを返す.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jLabel = new JLabel();
            jLabel1 = new JLabel();
            jLabel2 = new JLabel();
            jLabel.setText("JR100ProgramLoader");
            jLabel1.setText("バージョン " + JR100ProgramLoaderGUI.REVISION_STRING);
            jLabel2.setText(JR100ProgramLoaderGUI.COPYRIGHT_STRING);
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            // Only gridx is fixed, so each component goes into column 0 on the row below the
            // previous one, stacking the three labels and the button vertically.
            constraints.gridx = 0;
            constraints.insets = new Insets(5, 10, 0, 10);
            jContentPane.add(jLabel, constraints);
            jContentPane.add(jLabel1, constraints);
            jContentPane.add(jLabel2, constraints);
            // The button gets 10-pixel gaps on every side, while the labels above it are 5 pixels
            // apart and have no bottom gap.
            constraints.insets = new Insets(10, 10, 10, 10);
            jContentPane.add(getJButton(), constraints);
        }
        return jContentPane;
    }

    /**
     * OKボタンを生成して返す.
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("OK");
            jButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return jButton;
    }
}
