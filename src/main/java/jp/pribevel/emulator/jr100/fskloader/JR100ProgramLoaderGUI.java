/*
 * Builds the main Swing window that opens a WAV or PRG file, loads it into a JR100Program, shows
 * the result as BASIC text and a hex dump, and saves it as a PRG file. The Open menu item records
 * the chosen file in currentDirectory, fills the input and output path fields, and sets dumpMode.
 * The Load button reads that path, either directly for a PRG or through a LoadingDialog with the
 * selected profile, and stores the result in the shared program field. The Save button and the
 * shaping menu item refuse to run until program is non-null. The loader must exist before the
 * content pane is built, because the profile combo box and the Open handler both read from it.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * JR-100 Program Loader GUI
 * {@code JR100ProgramLoader}のGUI版
 * 
 */
public final class JR100ProgramLoaderGUI extends javax.swing.JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * ソフトウエアのバージョン識別文字列
     */
    public static final String REVISION_STRING = "1.0.0beta1";

    /**
     * ソフトウエアの著作権表示の文字列
     */
    public static final String COPYRIGHT_STRING = "Copyright (C) 2005-2006 Example Author";

    /**
     * ファイル選択ダイアログ用の自作のフィルタを定義しています<br>
     * 
     */
    public static class FileOpenFilter extends javax.swing.filechooser.FileFilter {

        final JR100ProgramLoaderGUI gui;

        public FileOpenFilter(final JR100ProgramLoaderGUI gui) {
            this.gui = gui;
        }

        /* (非 Javadoc)
         * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        @Override
        public boolean accept(File file) {

            // Directories are accepted so the chooser can still be used to move through folders.
            if (file.isDirectory()) {
                return true;
            }
            final String extension;
            String filename = file.getName();
            int index = filename.lastIndexOf('.');
            // An extension is taken only when the last dot is neither the first nor the last
            // character. For example, "game.WAV" gives "wav", while ".wav" and "game." both give
            // "".
            if ((index > 0) && (index < (filename.length() - 1))) {
                extension = filename.substring(index + 1).toLowerCase();
            } else {
                extension = "";
            }

            boolean accepted = false;

            // The extension has already been lowercased, so "WAV" and "Prg" match as well.
            if (extension.equals("wav")) {
                accepted = true;
            } else if (extension.equals("prg")) {
                accepted = true;
            }

            return accepted;
        }

        /* (非 Javadoc)
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        @Override
        public String getDescription() {
            return "WAVEファイルまたはJR100プログラムファイル (*.wav, *.prg)";
        }
    };

    /**
     * JR-100の統合ロードクラス
     */
    private JR100ProgramLoader loader = null;

    /**
     * ロードされたJR-100のプログラム
     */
    private JR100Program program = null;

    /**
     * カレントディレクトリ
     * */
    private File currentDirectory = null;

    /**
     * Holds the derived .prg path, which is set only when a WAV file is opened.
     */
    private String outputFileName = null;
    private JPanel jContentPane = null;
    private JMenuBar jJMenuBar = null;
    private JMenu jMenu = null;
    private JMenu jMenu1 = null;
    private JMenu jMenu2 = null;
    private JMenuItem jMenuItem = null;
    private JMenuItem jMenuItem1 = null;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JTextField jTextField = null;
    private JTextField jTextField1 = null;
    private JButton jButton = null;
    private JLabel jLabel2 = null;
    private JTextField jTextField2 = null;
    private JTabbedPane jTabbedPane = null;
    private JScrollPane jScrollPane = null;
    private JScrollPane jScrollPane1 = null;
    private JTextArea jTextArea = null;
    private JTextArea jTextArea1 = null;
    private JLabel jLabel4 = null;
    private JButton jButton1 = null;
    private JButton jButton2 = null;
    private JMenuItem jMenuItem2 = null;
    private JMenuItem jMenuItem3 = null;
    private JMenuItem jMenuItem4 = null;
    private JComboBox jComboBox = null;
    /**
     * This is true after a .prg file is opened and false after a .wav file. The Load button uses
     * it to choose between a direct read and the LoadingDialog.
     */
    private boolean dumpMode;

    /**
     * カレントディレクトリのゲッタ
     */
    public File getCurrentDirectory() {
        // This can hold the last chosen or loaded file rather than a directory, and it is null
        // until a file is chosen or after the profile changes.
        return currentDirectory;
    }

    /**
     * ロードしたプログラムのゲッタ
     */
    public JR100Program getProgram() {
        // Returns the last successful load, or null if nothing has loaded or the last load failed.
        return program;
    }

    /**
     * このJFrameのメニューバーです
     * 
     * This method initializes jJMenuBar
     * 
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getJJMenuBar() {
        // Built on the first call and reused afterwards, and the menus appear in the order File,
        // Tools, Help.
        if (jJMenuBar == null) {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add(getJMenu());
            jJMenuBar.add(getJMenu1());
            jJMenuBar.add(getJMenu2());
        }
        return jJMenuBar;
    }

    /**
     * This method initializes jMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getJMenu() {
        if (jMenu == null) {
            jMenu = new JMenu();
            jMenu.setText("ファイル(F)");
            jMenu.setMnemonic(java.awt.event.KeyEvent.VK_F);
            // The File menu runs Open, then shaping output, then Exit, with separators between
            // them.
            jMenu.add(getJMenuItem());
            jMenu.addSeparator();
            jMenu.add(getJMenuItem4());
            jMenu.addSeparator();
            jMenu.add(getJMenuItem1());
        }
        return jMenu;
    }

    /**
     * This method initializes jMenu1
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getJMenu1() {
        if (jMenu1 == null) {
            jMenu1 = new JMenu();
            jMenu1.setText("ツール(T)");
            jMenu1.setMnemonic(java.awt.event.KeyEvent.VK_T);
            jMenu1.add(getJMenuItem2());
        }
        return jMenu1;
    }

    /**
     * This method initializes jMenu2
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getJMenu2() {
        if (jMenu2 == null) {
            jMenu2 = new JMenu();
            jMenu2.setText("ヘルプ(H)");
            jMenu2.setMnemonic(java.awt.event.KeyEvent.VK_H);
            jMenu2.add(getJMenuItem3());
        }
        return jMenu2;
    }

    /**
     * ファイルを開くメニュー
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getJMenuItem() {
        if (jMenuItem == null) {
            jMenuItem = new JMenuItem();
            jMenuItem.setText("開く(O)");
            jMenuItem.setMnemonic(java.awt.event.KeyEvent.VK_O);
            jMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {

                    // The combo box is created while the content pane is built, which happens
                    // before the window can fire this listener.
                    final String profileName = (String) jComboBox.getSelectedItem();

                    /* 入力ファイルの参照を設定します */
                    // カレントディレクトリが未設定の場合は、プロファイルのロードパスを使います
                    if (currentDirectory == null) {
                        // With no remembered location, the start folder comes from the property
                        // named after the profile plus ".loadpath". For example, profile "X" reads
                        // "X.loadpath".
                        currentDirectory = new File(loader.getProperties().getProperty(
                                profileName + ".loadpath"));
                    }
                    final JFileChooser fc = new JFileChooser(currentDirectory);
                    // The filter is added as an extra choice, so the chooser's own filters are
                    // still offered alongside the WAV/PRG one.
                    fc.addChoosableFileFilter(new FileOpenFilter(JR100ProgramLoaderGUI.this));

                    /* 選択されたファイルを取り込みます */
                    final int selected = fc.showOpenDialog(getJContentPane());
                    if (selected == JFileChooser.APPROVE_OPTION) {

                        // 選択されたファイルを保持します
                        currentDirectory = fc.getSelectedFile();
                        final String extension;
                        final String filename = currentDirectory.getName();
                        // This applies the same extension rule as FileOpenFilter.accept.
                        int index = filename.lastIndexOf('.');
                        if ((index > 0) && (index < (filename.length() - 1))) {
                            extension = filename.substring(index + 1).toLowerCase();
                        } else {
                            extension = "";
                        }
                        // Any other extension leaves the output widgets and dumpMode as they were,
                        // and only the input path field is updated below.
                        if (extension.equals("wav")) {

                            // 選択されたファイル名から出力ファイル名を設定します。
                            // 拡張子をwavではなくprgに変更しただけです。
                            final String absname = currentDirectory.getAbsolutePath();
                            // The extension is non-empty, so the name contains a dot, and the last
                            // dot of the absolute path is that one.
                            int absindex = absname.lastIndexOf('.');
                            StringBuffer outfile = new StringBuffer(absname);
                            // Everything after the last dot is replaced with "prg". For example,
                            // "/data/game.wav" becomes "/data/game.prg".
                            outfile.replace(absindex + 1, absname.length(), "prg");
                            outputFileName = outfile.toString();
                            jTextField1.setText(outputFileName);
                            jLabel1.setEnabled(true);
                            jTextField1.setEnabled(true);
                            jButton1.setEnabled(true);
                            // The Load button will go through the LoadingDialog and decode the
                            // audio with the selected profile.
                            dumpMode = false;

                        } else if (extension.equals("prg")) {

                            // 出力ファイルオペレーションはできないようにします。
                            // JR100プログラムファイルを開いた場合、ダンプオンリーです
                            jLabel1.setEnabled(false);
                            jTextField1.setEnabled(false);
                            jTextField1.setText("");
                            jButton1.setEnabled(false);
                            dumpMode = true;

                        }
                        // The Load button reads its input path from this field, not from
                        // currentDirectory.
                        jTextField.setText(currentDirectory.getAbsolutePath());
                    } else if (selected == JFileChooser.CANCEL_OPTION) {
                        return;
                    }

                }
            });
        }
        return jMenuItem;
    }

    /**
     * 終了メニュー
     * This method initializes jMenuItem1
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getJMenuItem1() {
        if (jMenuItem1 == null) {
            jMenuItem1 = new JMenuItem();
            jMenuItem1.setText("終了(X)");
            jMenuItem1.setMnemonic(java.awt.event.KeyEvent.VK_X);
            jMenuItem1.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Ends the JVM at once, which is the same effect as closing the window.
                    System.exit(0);
                }
            });
        }
        return jMenuItem1;
    }

    /**
     * 入力ファイル名
     * This method initializes jTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField() {
        if (jTextField == null) {
            jTextField = new JTextField();
        }
        return jTextField;
    }

    /**
     * 出力ファイル名
     * This method initializes jTextField1
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField1() {
        if (jTextField1 == null) {
            jTextField1 = new JTextField();
        }
        return jTextField1;
    }

    /**
     * 入力ファイルのロードボタン
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("ロード");

            jButton.addActionListener(new java.awt.event.ActionListener() {

                // This buffer is shared scratch space for zeroPadding, and it is emptied at the
                // start of each call.
                StringBuffer buf = new StringBuffer();

                /**
                 * 文字列の固定長ゼロパデイングの機能を提供します。<br>
                 * 
                 * 入力を16進文字列に変換して、ゼロパデイング済みの文字列を返します。<br>
                 * 
                 * @param value 変換する整数
                 * @param width 変換後の固定長
                 * @return ゼロパデイングされた文字列
                 */
                private String zeroPadding(int value, int width) {

                    // The value is prefixed with width zeros and the last width characters are
                    // kept. For example, 0x1a with width 4 gives "00001a" and then "001a". Wider
                    // values lose their high digits, so 0x12345 with width 4 gives "2345". Hex
                    // digits come out in lowercase.
                    buf.delete(0, buf.length());
                    for (int i = 0; i < width; i++) {
                        buf.append("0");//$NON-NLS-1$
                    }
                    buf.append(Integer.toString(value, 16));
                    return buf.substring(buf.length() - width);

                }

                /**
                 * バイナリデータを16進数に変換して表示します.<br>
                 * 
                 * @param p 表示するプログラム
                 */
                private void dumpBinary(final JR100Program p) {

                    final byte[] data = p.getBinaryData();

                    jTextArea1.append(Character.toString('\n'));
                    // Each pass prints one row for 16 bytes: the address, the hex bytes, then an
                    // ASCII column. The i % 16 test below is always true because i steps by 16.
                    for (int i = 0; i < data.length; i += 16) {

                        if ((i % 16) == 0) {
                            // The address is the load address plus the offset. For example, a
                            // start of 0x0246 and i = 32 print "0266".
                            jTextArea1.append(zeroPadding(p.getStartAddress() + i, 4));
                            jTextArea1.append(" ");//$NON-NLS-1$
                        }
                        // On the last row the j loop stops at the end of the data, so a partial
                        // row prints fewer hex columns and its ASCII column starts further left.
                        for (int j = 0; (j < 16) && ((i + j) < data.length); j++) {
                            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as
                            // "ff" rather than a negative number.
                            jTextArea1.append(zeroPadding(data[i + j] & 0x000000ff, 2));
                            jTextArea1.append(" ");//$NON-NLS-1$
                        }
                        jTextArea1.append(" ");//$NON-NLS-1$
                        for (int j = 0; (j < 16) && ((i + j) < data.length); j++) {
                            int v = data[i + j] & 0x000000ff;
                            // Bytes from 0x20 to 0x7f are printed as characters and every other
                            // byte as '.'.
                            if ((v >= 0x20) && (v <= 0x7f)) {
                                jTextArea1.append(Character.toString((char) v));
                            } else {
                                jTextArea1.append(".");//$NON-NLS-1$
                            }
                        }
                        jTextArea1.append(Character.toString('\n'));
                    }
                }

                /**
                 * 読み出し結果エリアをクリアします
                 */
                private void clearResultArea() {

                    // The range from 0 to getLength() is the whole text of each area. The checked
                    // BadLocationException is caught and ignored.
                    try {
                        Document d = jTextArea.getDocument();
                        d.remove(0, d.getLength());
                        d = jTextArea1.getDocument();
                        d.remove(0, d.getLength());
                    } catch (BadLocationException e1) {
                        // nop
                    }
                    // Clears the program name so a failed load leaves no name from the previous
                    // file.
                    jTextField2.setText(null);
                }

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    // Reset first so that after a failure program stays null and Save and shaping
                    // output refuse to run.
                    program = null;
                    clearResultArea();
                    // Only an exactly empty field is rejected, and a path that does not exist is
                    // reported later by the read itself.
                    if (jTextField.getText().equals("")) {
                        JOptionPane.showMessageDialog(null, "ファイルを指定してください。", "エラー",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // In dumpMode the PRG file is parsed directly by the JR100Program constructor,
                    // and the loader is only told the mode.
                    if (dumpMode) {
                        loader.setDumpMode(true);
                        try {
                            program = new JR100Program(jTextField.getText());
                        } catch (FileNotFoundException ex) {
                            // FileNotFoundException is caught before IOException because it is a
                            // subclass and needs its own message.
                            JOptionPane.showMessageDialog(null, "ファイルが見つかりません。",
                                    "エラー", JOptionPane.ERROR_MESSAGE);
                            return;

                        } catch (IOException ex) {
                            JOptionPane.showMessageDialog(null, "ファイル読み込み中にエラーが発生しました.。",
                                    "エラー", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else {
                        loader.setDumpMode(false);
                        // The program is taken from the dialog after setVisible returns, and a
                        // null result counts as a failed load.
                        final LoadingDialog d = new LoadingDialog(JR100ProgramLoaderGUI.this,
                                loader, jTextField.getText(), (String) jComboBox.getSelectedItem());
                        d.setVisible(true);
                        program = d.getProgram();
                    }
                    // Red text on the status bar marks a failure, and blue text below marks
                    // success.
                    if (program == null) {
                        jLabel4.setForeground(Color.RED);
                        jLabel4.setBackground(Color.WHITE);
                        jLabel4.setText("読み込みに失敗しました。");

                    } else {
                        // 読み込んだファイルを保持します(開くと同じ。波形整形出力の出力先に使います)
                        currentDirectory = new File(jTextField.getText()).getAbsoluteFile();
                        if (!program.isValid()) {
                            StringBuffer s = new StringBuffer();
                            // Bit 0 flags a header checksum error and bit 1 a data checksum error.
                            // Status 3 shows both messages one after the other. An invalid program
                            // with neither bit set shows an empty status.
                            final int status = program.getErrorStatus();
                            // bit 0: ヘッダのチェックサムエラー
                            if ((status & 1) != 0) {
                                s.append("チェックサムエラー(header) ");
                            }
                            // bit 1: データのチェックサムエラー
                            if ((status & 2) != 0) {
                                s.append("チェックサムエラー(data)");

                            }
                            jLabel4.setForeground(Color.RED);
                            jLabel4.setBackground(Color.WHITE);
                            jLabel4.setText(s.toString());
                        } else {
                            jLabel4.setForeground(Color.BLUE);
                            jLabel4.setBackground(Color.WHITE);
                            jLabel4.setText("正常に読み込みました。");
                        }
                        // The name, the tabs and the dump are filled even when a checksum failed,
                        // so damaged data can still be inspected.
                        jTextField2.setText(program.getProgramName());
                        // A BASIC program selects tab 0 and enables both tabs, then appends each
                        // line of the listing followed by a newline. Any other kind selects the
                        // binary tab and disables tab 0.
                        if (program.getProgramKind() == JR100Program.KIND_BASIC) {
                            jTabbedPane.setSelectedIndex(0);
                            jTabbedPane.setEnabledAt(0, true);
                            jTabbedPane.setEnabledAt(1, true);
                            Vector v = program.getBasicText();
                            for (final Iterator i = v.iterator(); i.hasNext();) {
                                String s = (String) i.next();
                                jTextArea.append(s);
                                jTextArea.append(Character.toString('\n'));
                            }
                        } else {
                            jTabbedPane.setSelectedIndex(1);
                            jTabbedPane.setEnabledAt(0, false);
                            jTabbedPane.setEnabledAt(1, true);
                        }
                        // The hex dump is written for every loaded program, whatever its kind.
                        dumpBinary(program);
                    }
                }
            });
        }
        return jButton;
    }

    /**
     * プログラム名
     * This method initializes jTextField2
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField2() {
        if (jTextField2 == null) {
            jTextField2 = new JTextField();
            // The preferred size gives the field a fixed starting size, and the layout's fill can
            // stretch it from there.
            jTextField2.setPreferredSize(new java.awt.Dimension(60, 20));
        }
        return jTextField2;
    }

    /**
     * テキスト領域のタブ<br>
     * This method initializes jTabbedPane
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            // The tab order fixes the indices the Load button uses: 0 for BASIC and 1 for the
            // binary dump.
            jTabbedPane.addTab("BASIC", null, getJScrollPane(), null);
            jTabbedPane.addTab("バイナリ", null, getJScrollPane1(), null);
        }
        return jTabbedPane;
    }

    /**
     * BASICテキストスクロールペイン<br>
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJTextArea());
        }
        return jScrollPane;
    }

    /**
     * バイナリダンプスクロールペイン<br>
     * This method initializes jScrollPane1
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane1() {
        if (jScrollPane1 == null) {
            jScrollPane1 = new JScrollPane();
            jScrollPane1.setViewportView(getJTextArea1());
        }
        return jScrollPane1;
    }

    /**
     * BASICテキスト表示エリア<br>
     * This method initializes jTextArea
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new JTextArea();
            jTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        }
        return jTextArea;
    }

    /**
     * バイナリダンプ表示エリア<br>
     * This method initializes jTextArea1
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea1() {
        if (jTextArea1 == null) {
            jTextArea1 = new JTextArea();
            // A monospaced font keeps the address, hex and ASCII columns of the dump lined up.
            jTextArea1.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        }
        return jTextArea1;
    }

    /**
     * 出力ファイルのセーブボタン<br>
     * This method initializes jButton1
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton1() {
        if (jButton1 == null) {
            jButton1 = new JButton();
            jButton1.setText("セーブ");
            jButton1.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Saving needs a loaded program, and a failed or missing load leaves program
                    // null.
                    if (program == null) {
                        JOptionPane.showMessageDialog(null, "プログラムが読み込まれていません。",
                                "エラー", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    try {
                        // The user may have edited the path after Open filled it, so the field's
                        // current text is used.
                        final File f = new File(jTextField1.getText());
                        if (f.exists()) {
                            // "いいえ" is the default button, and YES_OPTION matches the first option
                            // "はい". Choosing No or closing the dialog skips the save.
                            Object[] options = {"はい", "いいえ"};
                            final int status = JOptionPane
                                .showOptionDialog(null,
                                        "同名のファイルが存在します。上書きしても良いですか?",
                                        "上書きの確認", JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE, null, options,
                                        options[1]);
                            if (status == JOptionPane.YES_OPTION) {
                                program.save(jTextField1.getText());
                            }
                        } else {
                            program.save(jTextField1.getText());
                        }
                    } catch (FileNotFoundException ex) {
                        JOptionPane.showMessageDialog(null, "ファイル名が不正です。", "エラー",
                                JOptionPane.ERROR_MESSAGE);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(null, "ファイル出力中にエラーが発生しました。",
                                "エラー", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
        return jButton1;
    }

    /**
     * 詳細な情報を表示するダイアログを呼び出します<br>
     * 
     * This method initializes jButton2
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton2() {
        if (jButton2 == null) {
            jButton2 = new JButton();
            jButton2.setText("詳細...");
            jButton2.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
            jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
            jButton2.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Opens the details dialog with this frame, the loader and the button itself
                    // as arguments.
                    final InformationDialog d = new InformationDialog(JR100ProgramLoaderGUI.this,
                            loader, jButton2);
                    d.setVisible(true);
                }
            });
        }
        return jButton2;
    }

    /**
     * ツール→プロパティメニュー<br>
     * This method initializes jMenuItem2
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getJMenuItem2() {
        if (jMenuItem2 == null) {
            jMenuItem2 = new JMenuItem();
            jMenuItem2.setText("プロパティ(P)");
            jMenuItem2.setMnemonic(java.awt.event.KeyEvent.VK_P);
            jMenuItem2.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Opens the property dialog on the same loader instance whose properties the
                    // Open handler and shaping output read.
                    final PropertyDialog d = new PropertyDialog(JR100ProgramLoaderGUI.this, loader);
                    d.setVisible(true);
                }
            });
        }
        return jMenuItem2;
    }

    /**
     * ヘルプ→このソフトについてメニュー<br>
     * This method initializes jMenuItem3
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getJMenuItem3() {
        if (jMenuItem3 == null) {
            jMenuItem3 = new JMenuItem();
            jMenuItem3.setText("JR100ProgramLoaderについて");
            jMenuItem3.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    final AboutDialog d = new AboutDialog(JR100ProgramLoaderGUI.this);
                    d.setVisible(true);
                }
            });
        }
        return jMenuItem3;
    }

    /**
     * ファイル→ロードしたプログラムの波形整形出力メニュー<br>
     * This method initializes jMenuItem4
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getJMenuItem4() {
        if (jMenuItem4 == null) {
            jMenuItem4 = new JMenuItem();
            jMenuItem4.setText("波形整形出力");
            jMenuItem4.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Shaping output needs a loaded program, like Save does.
                    if (program == null) {
                        JOptionPane.showMessageDialog(null, "プログラムが読み込まれていません。",
                                "エラー", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The dialog receives the loader and the loader's current properties.
                    final ShapingDialog d = new ShapingDialog(JR100ProgramLoaderGUI.this, loader,
                            loader.getProperties());
                    d.setVisible(true);
                }
            });
        }
        return jMenuItem4;
    }

    /**
     * プロファイル名コンボボックスの作成<br>
     * 
     * 
     * This method initializes jComboBox
     * 
     * @return javax.swing.JComboBox
     */
    public JComboBox getJComboBox() {
        // JComboBox(Vector) keeps this vector as its list model's storage, so the profile names
        // added after construction appear as the items.
        final Vector data = new Vector();
        if (jComboBox == null) {
            jComboBox = new JComboBox(data);
        }
        data.addAll(loader.getProfileNames());
        // Selecting index 0 requires the loader to report at least one profile name, and with none
        // this call throws.
        jComboBox.setSelectedIndex(0);
        // A profile change clears currentDirectory so the next Open starts from the new profile's
        // load path.
        jComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {

                    // カレントディレクトリをクリア。変更後のjobにおけるカレントディレクトリとする
                    currentDirectory = null;

                }

            }
        });
        return jComboBox;
    }

    public static void main(String[] args) {
        // Constructing the frame is enough, because initialize builds it and makes it visible.
        new JR100ProgramLoaderGUI();
    }

    /**
     * This method initializes 
     * 
     */
    public JR100ProgramLoaderGUI() {
        super();
        initialize();
    }

    /**
     * This method initializes this 
     * 
     * @return void
     */
    private void initialize() {

        // The loader is created and its properties set up before any component is built, because
        // the combo box and the Open handler read from it.
        loader = new JR100ProgramLoader();
        loader.initializeProperties();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // The icon is loaded from a resource at the root of the classpath.
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/jr100loader.png")));
        this.setJMenuBar(getJJMenuBar());
        this.setSize(504, 566);
        this.setContentPane(getJContentPane());
        this.setTitle("JR100ProgramLoader");
        // The frame is shown only after the menu bar and the content pane are in place.
        this.setVisible(true);
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // This sets up the grid rows. Row 0 holds the input label and path field, and row 1
            // the output label and field. Row 2 has Load, Save and the profile combo box. Row 3
            // holds the name label, name field and details button, and row 4 the tabbed pane. Row
            // 5 carries the status label.
            final GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints9.gridy = 2;
            gridBagConstraints9.weightx = 1.0D;
            gridBagConstraints9.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints9.gridx = 3;
            final GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            // The labels are created here rather than in getters, and the Open and Load listeners
            // read jLabel1 and jLabel4, so this method must run before those listeners fire.
            jLabel4 = new JLabel();
            jLabel2 = new JLabel();
            jLabel1 = new JLabel();
            jLabel = new JLabel();
            final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            final GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
            jLabel.setText("入力ファイル名");
            jLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.insets = new java.awt.Insets(5, 5, 0, 0);
            jLabel1.setText("出力ファイル名");
            jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0D;
            // The path fields span columns 1 to 4 with weightx 1 and fill BOTH, so they take up
            // the extra width.
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridwidth = 4;
            gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.weightx = 1.0D;
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.gridwidth = 4;
            gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.gridy = 2;
            gridBagConstraints5.insets = new java.awt.Insets(5, 0, 0, 0);
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 3;
            gridBagConstraints6.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints6.weightx = 0.0D;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            jLabel2.setText("プログラム名");
            jLabel2.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = 3;
            gridBagConstraints7.weightx = 1.0D;
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.gridwidth = 3;
            gridBagConstraints7.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.gridy = 4;
            gridBagConstraints8.weightx = 1.0D;
            // Only the tabbed pane has a non-zero weighty, so it takes all extra height when the
            // window is resized.
            gridBagConstraints8.weighty = 1.0D;
            gridBagConstraints8.fill = GridBagConstraints.BOTH;
            gridBagConstraints8.gridwidth = 5;
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 5;
            gridBagConstraints10.gridwidth = 5;
            gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints10.gridheight = 2;
            jLabel4.setText("");
            // A preferred width of 0 with horizontal fill lets the status label take its width
            // from the row, while the 15-pixel height keeps its size when it is empty.
            jLabel4.setPreferredSize(new java.awt.Dimension(0, 15));
            jLabel4.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            gridBagConstraints11.gridx = 1;
            gridBagConstraints11.gridy = 2;
            gridBagConstraints11.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints21.gridx = 4;
            gridBagConstraints21.gridy = 3;
            gridBagConstraints21.insets = new java.awt.Insets(5, 0, 0, 0);
            gridBagConstraints21.weightx = 1.0D;
            gridBagConstraints21.anchor = GridBagConstraints.WEST;
            // With fill NONE and anchor WEST, the details button keeps its natural size at the
            // left of its cell.
            gridBagConstraints21.fill = GridBagConstraints.NONE;
            jContentPane.add(jLabel, gridBagConstraints1);
            jContentPane.add(jLabel1, gridBagConstraints2);
            jContentPane.add(getJTextField(), gridBagConstraints3);
            jContentPane.add(getJTextField1(), gridBagConstraints4);
            jContentPane.add(getJButton(), gridBagConstraints5);
            jContentPane.add(jLabel2, gridBagConstraints6);
            jContentPane.add(getJTextField2(), gridBagConstraints7);
            jContentPane.add(getJTabbedPane(), gridBagConstraints8);
            jContentPane.add(jLabel4, gridBagConstraints10);
            jContentPane.add(getJButton1(), gridBagConstraints11);
            jContentPane.add(getJButton2(), gridBagConstraints21);
            // The combo box is added last, and building it fills it from the loader created in
            // initialize.
            jContentPane.add(getJComboBox(), gridBagConstraints9);
        }
        return jContentPane;
    }

}
