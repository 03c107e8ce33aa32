/*
 * Shows the lines the loader collected during its last read in a modal dialog placed just below
 * the button that opened it. When the data came from a program file, or nothing has been read yet,
 * it shows a fixed message instead. The text is built once, when initialize assembles the pane, so
 * the dialog shows the loader's state at construction time and is not refreshed afterwards. A
 * close button disposes the dialog.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * 最後の読み込みの詳細な情報を表示するダイアログ.
 */
public class InformationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JR100ProgramLoader loader = null;
    private JButton button = null;

    private JPanel jContentPane = null;
    private JTextArea jTextArea = null;
    private JPanel jPanel = null;
    private JButton jButton = null;

    /**
     * コンストラクタ
     * 
     * @param frame 親ウィンドウ
     * @param loader 情報を持つローダ
     * @param button このダイアログを開いたボタン(その下に表示します)
     */
    public InformationDialog(JFrame frame, JR100ProgramLoader loader, JButton button) {
        super(frame, true);
        this.loader = loader;
        this.button = button;
        initialize();
    }

    /**
     * このクラスを初期化する.
     */
    private void initialize() {
        this.setTitle("詳細情報");
        this.setContentPane(getJContentPane());
        // The location is set after pack and is taken from the button's screen position, so the
        // button must be showing when the dialog is constructed, or getLocationOnScreen throws.
        this.pack();
        // 開いたボタンのすぐ下に表示する
        Point p = button.getLocationOnScreen();
        // Only the top-left corner is placed. For example, a button at screen position (100, 200)
        // that is 25 pixels high puts the dialog's corner at (100, 225).
        this.setLocation(p.x, p.y + button.getHeight());
    }

    /**
     * このダイアログのメインペインを返す.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJTextArea(), BorderLayout.CENTER);
            jContentPane.add(getJPanel(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * 情報表示エリアを返す.
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new JTextArea();
            jTextArea.setEditable(false);
            jTextArea.setMargin(new java.awt.Insets(5, 5, 5, 5));
            // Dump mode is checked first, so lines left over from an earlier recording are not
            // shown after a program file has been loaded.
            if (loader.isDumpMode()) {
                jTextArea.append("プログラムファイルから読み込みました。録音は読んでいません。");
            } else if (loader.getInformation().isEmpty()) {
                jTextArea.append("まだ録音を読み込んでいません。");
            } else {
                // Lines are joined with newlines but nothing follows the last one, so the packed
                // area has no empty bottom row. The cast relies on every element being a String,
                // as decodeWaveFile adds them.
                for (final Iterator i = loader.getInformation().iterator(); i.hasNext();) {
                    jTextArea.append((String) i.next());
                    jTextArea.append(i.hasNext() ? "\n" : "");
                }
            }
        }
        return jTextArea;
    }

    /**
     * ボタンパネルを返す.
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.add(getJButton());
        }
        return jPanel;
    }

    /**
     * 閉じるボタンを生成して返す.
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("閉じる");
            jButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return jButton;
    }
}
