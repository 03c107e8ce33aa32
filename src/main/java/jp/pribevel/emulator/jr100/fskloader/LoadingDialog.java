/*
 * Runs decodeWaveFile on a background thread while a modal dialog with an indeterminate progress
 * bar is shown, and closes itself when decoding ends. Decoding starts only from windowOpened, so
 * setVisible(true) both shows the dialog and blocks the caller until dispose. After that,
 * getProgram gives the result, or null if any exception occurred. Error details are not kept here;
 * the loader's information list holds whatever lines were added before the failure.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * WAVEファイル読み込み中に表示するダイアログ.<br>
 * 
 * 表示されている間、別スレッドでローダにデコードさせ、終わったら自分で閉じます。<br>
 */
public class LoadingDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JR100ProgramLoader loader = null;
    private String filename = null;
    private String profileName = null;

    /**
     * 読み出したプログラム。失敗した場合はnull
     */
    private volatile JR100Program program = null;

    private JPanel jContentPane = null;
    private JLabel jLabel = null;
    private JProgressBar jProgressBar = null;

    /**
     * コンストラクタ
     * 
     * @param frame 親ウィンドウ
     * @param loader デコードするローダ
     * @param filename WAVEファイル名
     * @param profileName 使用するプロファイル名
     */
    public LoadingDialog(JFrame frame, JR100ProgramLoader loader, String filename,
            String profileName) {
        // The dialog is modal, so the caller's setVisible returns only after the worker thread has
        // queued dispose and it has run.
        super(frame, true);
        this.loader = loader;
        this.filename = filename;
        this.profileName = profileName;
        initialize();
    }

    /**
     * 読み出したプログラムを返します。失敗した場合はnullです。
     */
    public JR100Program getProgram() {
        return program;
    }

    /**
     * このクラスを初期化する.
     */
    private void initialize() {
        this.setTitle("読み込み中");
        this.setResizable(false);
        // 読み込みが終わるまで閉じられないようにする
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setContentPane(getJContentPane());
        this.pack();
        this.setLocationRelativeTo(getOwner());
        // 表示されてから読み込みを始め、終わったら閉じる
        this.addWindowListener(new WindowAdapter() {
            // windowOpened fires once, on first display, so each shown dialog starts exactly one
            // decode, and constructing the dialog without showing it starts none.
            public void windowOpened(WindowEvent e) {
                // Decoding runs off the event thread so the dialog can paint and animate its bar
                // while the modal loop waits.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            program = loader.decodeWaveFile(filename, profileName);
                        } catch (Exception ex) {
                            // Any exception, including format and parse errors, becomes a null
                            // program.
                            program = null;
                        } finally {
                            // dispose is posted to the event thread from finally, so the dialog
                            // closes on both success and failure. program is assigned first and is
                            // volatile, so a caller reading it once setVisible returns sees the
                            // final value.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dispose();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * このダイアログのメインペインを返す.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jLabel = new JLabel();
            jLabel.setText(filename + " を読み込んでいます...");
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout(0, 5));
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jContentPane.add(jLabel, BorderLayout.NORTH);
            jContentPane.add(getJProgressBar(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * 読み込み中を示すプログレスバーを返す.
     */
    private JProgressBar getJProgressBar() {
        if (jProgressBar == null) {
            jProgressBar = new JProgressBar();
            jProgressBar.setIndeterminate(true);
        }
        return jProgressBar;
    }
}
