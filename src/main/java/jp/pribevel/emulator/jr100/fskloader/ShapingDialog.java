/*
 * Shows a modal dialog where the user picks the WAV path that the current program is written to as
 * a waveform-shaped file, then passes that path and the program to the loader. The constructor
 * takes the program from the owner frame, which must be a JR100ProgramLoaderGUI, and then calls
 * initialize, which places the dialog near the owner and builds the panels through lazy getters.
 * The path lives in both shapedFileName and the file-name text field. The field getter fills both
 * with a default, the chooser button rewrites both, and the save button reads the field back. The
 * sampling rate and bit depth fields show fixed text and cannot be edited.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * 波形整形ファイル出力用ウィンドウ.
 */
public class ShapingDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * 保存ダイアログのファイルフィルター
     */
    public static class FileOpenFilter extends FileFilter {
    	/**
    	 * Dialog that created this filter, set once in the constructor.
    	 */
    	final ShapingDialog owner;

        /**
         * コンストラクタ
         */
        public FileOpenFilter(ShapingDialog dialog) {
        	owner = dialog;
        }

        /* (非 Javadoc)
         * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        public boolean accept(File file) {
        	// ディレクトリは処理する
        	if (file.isDirectory()) {
        		// Directories must pass so the user can move through folders in the chooser.
        		return true;
        	}
        	String filename = file.getName();
        	// The index must be above 0 and below length minus 1. So "game.WAV" (index 4) passes
        	// with ext "wav", while ".wav" (index 0) and "game." (index 4, length 5) are both
        	// rejected.
        	int index = filename.lastIndexOf('.');
        	boolean accepted = false;
        	if (0 < index && index < filename.length() - 1) {
        		String ext = filename.substring(index + 1).toLowerCase();
        		if (ext.equals("wav")) {
        			accepted = true;
        		}
        	}
        	return accepted;
        }
        
        /* (非 Javadoc)
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        public String getDescription() {
        	return "WAVEファイル (*.wav)";
        }

    }

	private JR100ProgramLoader loader = null;
	
    private JR100ProgramLoaderGUI gui = null;

    private JR100Program program = null;

    private String shapedFileName = null;

    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel jPanel1 = null;
    private JButton jButton = null;
    private JButton jButton1 = null;
    private JLabel jLabel = null;
    private JTextField jTextField = null;
    private JButton jButton2 = null;
    private JLabel jLabel1 = null;
    private JLabel jLabel2 = null;
    private JTextField jTextField1 = null;
    private JTextField jTextField2 = null;
    private JLabel jLabel3 = null;
    private JLabel jLabel4 = null;

	/**
	 * コンストラクタ
	 */
	public ShapingDialog(JFrame frame, JR100ProgramLoader loader, Properties properties) {
		// Passing true makes the dialog modal, so the owner frame is blocked until dispose is
		// called.
		super(frame, true);
		this.loader = loader;
        // The owner must be a JR100ProgramLoaderGUI, or this cast throws ClassCastException.
        this.gui = (JR100ProgramLoaderGUI)frame;
        // The program must be set before initialize, because building the file-name field reads
        // its program name.
        this.program = gui.getProgram();
        initialize();
	}
	
	/**
	 * このクラスを初期化する.
	 */
	private void initialize() {
	    // ウィンドウの位置を設定する
        Point p = gui.getLocationOnScreen();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        this.setResizable(false);
        this.setTitle("波形整形出力");
        // The size is set before the position is clamped, because the clamp below reads getSize.
        this.setSize(593, 141);
        int x = p.x + 10;
        int y = p.y + 10;
        // Only the right and bottom edges are checked. For example, with a screen 1280 wide and
        // the owner at x=900, x starts at 910; 910+593 exceeds 1280, so x becomes 687.
        if (x + getSize().width > d.width) {
        	x = d.width - getSize().width;
        }
        if (y + getSize().height > d.height) {
        	y = d.height - getSize().height;
        }
        this.setLocation(x, y);

        // GUI構築
		setContentPane(getJContentPane());
	}

	/**
	 * このダイアログのメインペインを返す.
	 */
	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			// The settings panel is added first, which creates jTextField; the save button
			// listener reads that field.
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJPanel1(), null);
		}
		return jContentPane;
	}

	/**
	 * 各種設定パネルを返す.
	 */
	private JPanel getJPanel() {
		if(jPanel == null) {
			jLabel4 = new JLabel();
			jLabel3 = new JLabel();
			jLabel2 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			// The grid has rows 0 file name, 1 sampling rate and 2 bit depth; columns 0 labels, 1
			// fields, 2 unit labels and 3 the browse button. The file field spans columns 1 and 2
			// through gridwidth 2.
			GridBagConstraints labelConstraints = new GridBagConstraints();
			GridBagConstraints fileFieldConstraints = new GridBagConstraints();
			GridBagConstraints browseConstraints = new GridBagConstraints();
			GridBagConstraints frequencyLabelConstraints = new GridBagConstraints();
			GridBagConstraints bitsLabelConstraints = new GridBagConstraints();
			GridBagConstraints frequencyFieldConstraints = new GridBagConstraints();
			GridBagConstraints bitsFieldConstraints = new GridBagConstraints();
			GridBagConstraints hzConstraints = new GridBagConstraints();
			GridBagConstraints bitUnitConstraints = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			labelConstraints.gridx = 0;
			labelConstraints.gridy = 0;
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.insets = new Insets(5, 5, 0, 0);
			jLabel.setText("ファイル名");
			fileFieldConstraints.gridx = 1;
			fileFieldConstraints.gridy = 0;
			fileFieldConstraints.weightx = 1.0;
			fileFieldConstraints.fill = GridBagConstraints.BOTH;
			fileFieldConstraints.gridwidth = 2;
			fileFieldConstraints.insets = new Insets(5, 5, 0, 0);
			browseConstraints.gridx = 3;
			browseConstraints.gridy = 0;
			browseConstraints.insets = new Insets(5, 0, 0, 5);
			frequencyLabelConstraints.gridx = 0;
			frequencyLabelConstraints.gridy = 1;
			frequencyLabelConstraints.anchor = GridBagConstraints.WEST;
			frequencyLabelConstraints.insets = new Insets(5, 5, 0, 0);
			jLabel1.setText("サンプリング周波数");
			bitsLabelConstraints.gridx = 0;
			bitsLabelConstraints.gridy = 2;
			bitsLabelConstraints.anchor = GridBagConstraints.WEST;
			bitsLabelConstraints.insets = new Insets(5, 5, 0, 0);
			jLabel2.setText("サンプリングビット数");
			frequencyFieldConstraints.gridx = 1;
			frequencyFieldConstraints.gridy = 1;
			frequencyFieldConstraints.weightx = 1.0;
			frequencyFieldConstraints.fill = GridBagConstraints.BOTH;
			frequencyFieldConstraints.insets = new Insets(5, 5, 0, 0);
			frequencyFieldConstraints.anchor = GridBagConstraints.WEST;
			bitsFieldConstraints.gridx = 1;
			bitsFieldConstraints.gridy = 2;
			// The bit-depth field gets no extra width, unlike the rate field in the row above.
			bitsFieldConstraints.weightx = 0.0;
			bitsFieldConstraints.fill = GridBagConstraints.BOTH;
			bitsFieldConstraints.insets = new Insets(5, 5, 0, 0);
			bitsFieldConstraints.anchor = GridBagConstraints.WEST;
			hzConstraints.gridx = 2;
			hzConstraints.gridy = 1;
			hzConstraints.anchor = GridBagConstraints.WEST;
			hzConstraints.insets = new Insets(5, 0, 0, 0);
			// The unit labels take a share of the extra width, so the rows stay aligned to the
			// left when the grid grows.
			hzConstraints.weightx = 1.0;
			jLabel3.setText("Hz");
			bitUnitConstraints.gridx = 2;
			bitUnitConstraints.gridy = 2;
			bitUnitConstraints.anchor = GridBagConstraints.WEST;
			bitUnitConstraints.insets = new Insets(5, 0, 0, 0);
			bitUnitConstraints.weightx = 1.0;
			jLabel4.setText("ビット");
			jPanel.add(jLabel, labelConstraints);
			jPanel.add(getJTextField(), fileFieldConstraints);
			jPanel.add(getJButton2(), browseConstraints);
			jPanel.add(jLabel1, frequencyLabelConstraints);
			jPanel.add(jLabel2, bitsLabelConstraints);
			jPanel.add(getJTextField1(), frequencyFieldConstraints);
			jPanel.add(getJTextField2(), bitsFieldConstraints);
			jPanel.add(jLabel3, hzConstraints);
			jPanel.add(jLabel4, bitUnitConstraints);
		}
		return jPanel;
	}

	/**
	 * ボタンパネルを返す.
	 */
	private JPanel getJPanel1() {
		if(jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));
			// This glue takes up the free space, pushing the save and cancel buttons to the right
			// edge.
			jPanel1.add(Box.createHorizontalGlue());
			jPanel1.add(getJButton(), null);
			jPanel1.add(getJButton1(), null);
		}
		return jPanel1;
	}

	/**
	 * 保存ボタンを生成して返す.
	 */
	private JButton getJButton() {
		if(jButton == null) {
			jButton = new JButton();
			jButton.setText("保存");
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saving uses the path the text field shows now: the default path, the
					// chooser result or a path the user typed.
					shapedFileName = jTextField.getText();
					File f = new File(shapedFileName);
					// An existing file needs confirmation first. The default button is "いいえ", so
					// pressing Enter by accident does not overwrite.
					if (f.exists()) {
						Object[] options = { "はい", "いいえ" };
						int status = JOptionPane.showOptionDialog(null,
							"同名のファイルが存在します。上書きしても良いですか?",
							"上書きの確認",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[1]);
						// Only the yes choice goes on. Closing the confirmation window counts the
						// same as no and leaves this dialog open.
						if (status == JOptionPane.NO_OPTION ||
							status == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}
					// The write is handed to the loader with the program taken at construction.
					// The dialog is then closed right after that call returns.
					loader.saveShapedFile(program, shapedFileName);
					dispose();
				}
			});
		}
		return jButton;
	}

	/**
	 * キャンセルボタンを生成して返す.
	 */
	private JButton getJButton1() {
		if(jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("キャンセル");
			jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without saving; shapedFileName is not read after this.
					dispose();
				}
			});
		}
		return jButton1;
	}

	/**
	 * ファイル名テキストフィールドを生成して返す.
	 */
	private JTextField getJTextField() {
		if(jTextField == null) {
			jTextField = new JTextField();
			// The default path is built from the parent of the GUI's current directory plus the
			// program name. For example, parent "/home/u/tapes" and name "GAME" give
			// "/home/u/tapes/GAME.wav".
			String parent = gui.getCurrentDirectory().getParent();
	        String programname = program.getProgramName();
	        StringBuffer absolutepathname = new StringBuffer(parent);
	        absolutepathname.append(File.separator);
	        absolutepathname.append(programname);
	        absolutepathname.append(".wav");
	        // This sets the initial save target. The user may type another one into the field.
	        shapedFileName = absolutepathname.toString();
			jTextField.setText(shapedFileName);
		}
		return jTextField;
	}

	/**
	 * 詳細ボタンを生成して返す.
	 */
	private JButton getJButton2() {
		if(jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("詳細...");
			jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens in the folder of whatever path the field holds now, so a
					// path the user typed is respected.
					JFileChooser fc = new JFileChooser(new File(jTextField.getText()).getParent());
					fc.addChoosableFileFilter(new FileOpenFilter(ShapingDialog.this));
					// An open dialog is used for picking the save target, so the selected file
					// does not have to exist yet.
					int selected = fc.showOpenDialog(getJContentPane());
					if (selected == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						String filename = file.getName();
						int index = filename.lastIndexOf('.');
						// ".wav" is added when the name has no usable extension or a different
						// one. For example, "game" becomes "game.wav", "game.txt" becomes
						// "game.txt.wav", and "game.WAV" is kept as it is.
						if (0 < index && index < filename.length() - 1) {
							String ext = filename.substring(index + 1).toLowerCase();
							if (!ext.equals("wav")) {
								filename = filename.concat(".wav");
							}
						} else {
							filename = filename.concat(".wav");
						}
						// The full path is rebuilt from the chosen file's folder and the corrected
						// name.
						StringBuffer absolutepathname = new StringBuffer(file.getParent());
	                    absolutepathname.append(File.separator);
	                    absolutepathname.append(filename);
	                    shapedFileName = absolutepathname.toString();
						// The field is updated because the save button reads its path from the
						// field, not from shapedFileName.
						jTextField.setText(shapedFileName);
					} else if (selected == JFileChooser.CANCEL_OPTION) {
						// nop
					}
				}
			});
		}
		return jButton2;
	}

	/**
	 * サンプリング周波数フィールドを生成して返す.
	 */
	private JTextField getJTextField1() {
		if(jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setEditable(false);
			// The rate is fixed display text. The field is read-only, and the save call does not
			// take it as an argument.
			jTextField1.setText("22050");
			jTextField1.setHorizontalAlignment(SwingConstants.TRAILING);
			// A preferred width of 60 keeps the short numbers readable, while the grid may still
			// stretch the field.
			jTextField1.setPreferredSize(new Dimension(60, 20));
		}
		return jTextField1;
	}

	/**
	 * サンプリングビット数フィールドを生成して返す.
	 */
	private JTextField getJTextField2() {
		if(jTextField2 == null) {
			jTextField2 = new JTextField();
			jTextField2.setEditable(false);
			// The bit depth is shown the same way as the rate: fixed, read-only and aligned to the
			// right.
			jTextField2.setText("16");
			jTextField2.setHorizontalAlignment(SwingConstants.TRAILING);
			jTextField2.setPreferredSize(new Dimension(60, 20));
		}
		return jTextField2;
	}

}
