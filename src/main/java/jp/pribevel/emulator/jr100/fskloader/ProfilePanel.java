/*
 * Builds a Swing form for one named profile of settings (load path, FFT on or off with a carrier
 * frequency, automatic or fixed amplification, attenuation and threshold) and writes it into the
 * Properties of the owning PropertyDialog. The constructor stores the starting values in fields,
 * then initialize() assembles nested panels through lazy getters, each of which copies its field
 * into its widget. After that the widgets alone hold the edited state. checkValidity() reports the
 * first bad entry in an error dialog, while apply() writes the widget text under keys prefixed by
 * the profile name without parsing it. The second constructor clones another panel by reading that
 * panel's widgets.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class ProfilePanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the Properties that apply() writes into, and is the parent component of the
	 * directory chooser.
	 */
	private PropertyDialog parent;
	
	/**
	 * When false, the name field, all four radio buttons and the numeric fields are locked, but
	 * the load path field and its chooser button stay usable.
	 */
	private boolean editable;
	/**
	 * Starting values, read by the getters while initialize() builds the widgets; afterwards only
	 * apply() updates one of them (profileName).
	 */
	private String profileName;
	private String loadPath;
	private boolean useFft;
	private double fcarrier;
	private boolean autoAmplifier;
	private double amplification;
	private double attenuation;
	private double threshold;
	
	/**
	 * Each widget field stays null until its lazy getter first creates it.
	 */
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JPanel jPanel5 = null;
	private JTextField jTextField1 = null;
	private JPanel jPanel6 = null;
	private JRadioButton jRadioButton = null;
	private JRadioButton jRadioButton1 = null;
	private JLabel jLabel3 = null;
	private JTextField jTextField2 = null;
	private JLabel jLabel4 = null;
	private JPanel jPanel7 = null;
	private JRadioButton jRadioButton2 = null;
	private JRadioButton jRadioButton3 = null;
	private JTextField jTextField3 = null;
	private JLabel jLabel6 = null;
	private JTextField jTextField4 = null;
	private JLabel jLabel7 = null;
	private JButton jButton5 = null;
	private JLabel jLabel1 = null;
	private JTextField jTextField5 = null;

	public ProfilePanel(PropertyDialog parent,
			boolean editable, String profileName, String loadPath, boolean useFft, double fcarrier,
			boolean autoAmplifier, double amplification, double attenuation, double threshold) {
		
		// The fields must be assigned before initialize(), because the getters it reaches copy
		// them into the widgets.
		this.parent = parent;
		
		this.editable = editable;
		this.profileName = profileName;
		this.loadPath = loadPath;
		this.useFft = useFft;
		this.fcarrier = fcarrier;
		this.autoAmplifier = autoAmplifier;
		this.amplification = amplification;
		this.attenuation = attenuation;
		this.threshold = threshold;
		
		this.initialize();
	}
	
	/**
	 * Copies every setting from source under a new name, as source's widgets show it now. The copy
	 * is always editable, whatever source.editable was.
	 */
	public ProfilePanel(ProfilePanel source, String profileName) {
		// Each of the four numeric fields in source must hold text Double.parseDouble accepts, or
		// this throws NumberFormatException. source.checkValidity() checks the carrier field only
		// when the second FFT button is selected, and the amplification field only when fixed
		// amplification is selected.
		this(source.parent, true, profileName, source.jTextField1.getText(), source.jRadioButton.isSelected(), Double.parseDouble(source.jTextField2.getText()), source.jRadioButton2.isSelected(), Double.parseDouble(source.jTextField3.getText()), Double.parseDouble(source.jTextField4.getText()), Double.parseDouble(source.jTextField5.getText()));
	}
	
	/**
	 * Holds the name given at construction or at the last apply(); edits in the name field show
	 * here only after apply().
	 */
	public String getProfileName() {
		return this.profileName;
	}

	private void initialize() {
		// Stacks the name row above the bevelled block that holds the three titled sections.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setSize(377, 355);
        this.add(getJPanel(), null);
        this.add(getJPanel1(), null);
	}
	
	/**
	 * Tests the fields in a fixed order and stops at the first failure: it shows a modal error
	 * naming that field and returns false. The name must be non-empty, and attenuation and
	 * threshold are always parsed.
	 */
	public boolean checkValidity() {
		
		if (jTextField.getText().length() == 0) {
			JOptionPane.showMessageDialog(null, "プロファイル名が指定されていません。", "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The carrier frequency is checked only when the second FFT option ("don't use") is
		// selected; with FFT on, its text is not checked.
		if (jRadioButton1.isSelected()) {
			// A separate emptiness test gives a "not specified" message; without it, empty text
			// would reach parseDouble and get the invalid-characters message.
			if (jTextField2.getText().length() == 0) {
				JOptionPane.showMessageDialog(null, "キャリア周波数が指定されていません。", "エラー", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try {
				Double.parseDouble(jTextField2.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "キャリア周波数に不正な文字が含まれています。", "エラー", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// The amplification field is checked only when fixed amplification is selected.
		if (jRadioButton3.isSelected()) {
			if (jTextField3.getText().length() == 0) {
				JOptionPane.showMessageDialog(null, "増幅率が指定されていません。", "エラー", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try {
				Double.parseDouble(jTextField3.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "増幅率に不正な文字が含まれています。", "エラー", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// No emptiness test here: empty text makes parseDouble throw NumberFormatException, so an
		// empty attenuation or threshold gets the invalid-characters message.
		try {
			Double.parseDouble(jTextField4.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "減衰量に不正な文字が含まれています。", "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try {
			Double.parseDouble(jTextField5.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "しきい値に不正な文字が含まれています。", "エラー", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	public void apply() {
		Properties properties = this.parent.getProperties();
		
		// The name is read from the widget first, so the keys use the edited name. For example,
		// "tape" yields "tape.profile_name"="tape", "tape.loadpath" and so on. Keys under an
		// earlier name are not removed here.
		profileName = jTextField.getText();
		properties.setProperty(profileName + ".profile_name", profileName);
		
		properties.setProperty(profileName + ".loadpath", jTextField1.getText());
		// Radio choices are stored as the strings "true" or "false".
		if (jRadioButton.isSelected()) {
			properties.setProperty(profileName + ".use_fft", "true");
		} else {
			properties.setProperty(profileName + ".use_fft", "false");
		}
		// Carrier and amplification text are written as typed, even when the selected radio option
		// leaves them unused.
		properties.setProperty(profileName + ".fcarrier", jTextField2.getText());
		
		if (jRadioButton2.isSelected()) {
			properties.setProperty(profileName + ".auto_amplifier", "true");
		} else {
			properties.setProperty(profileName + ".auto_amplifier", "false");
		}
		properties.setProperty(profileName + ".amplification", jTextField3.getText());
		properties.setProperty(profileName + ".attenuation", jTextField4.getText());
		properties.setProperty(profileName + ".threshold", jTextField5.getText());
	}

	private JPanel getJPanel() {
		// The name row puts the label in column 0 and the text field in column 1, which takes all
		// spare width.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("プロファイル名");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints);
			jPanel.add(getJTextField(), gridBagConstraints1);
		}
		return jPanel;
	}

	private JPanel getJPanel1() {
		// Places the load path, FFT and amplifier sections in rows 0 to 2 of one column, each
		// filling the width.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			jPanel1.add(getJPanel3(), gridBagConstraints2);
			jPanel1.add(getJPanel4(), gridBagConstraints3);
			jPanel1.add(getJPanel5(), gridBagConstraints4);
		}
		return jPanel1;
	}

	/**
	 * Each widget getter follows one pattern: create the widget once, then reapply the stored
	 * field on every call. A later call would overwrite what the user typed or selected.
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setEditable(editable);
		}
		jTextField.setText(profileName);
		return jTextField;
	}
	
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 2;
			gridBagConstraints22.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridx = 1;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setBorder(BorderFactory.createTitledBorder(null, "ロードパス", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			// The text field stretches in column 1, with the "details..." chooser button beside it
			// in column 2.
			jPanel3.add(getJTextField1(), gridBagConstraints6);
			jPanel3.add(getJButton5(), gridBagConstraints22);
		}
		return jPanel3;
	}

	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.gridy = 0;
			jPanel4 = new JPanel();
			jPanel4.setLayout(new GridBagLayout());
			jPanel4.setBorder(BorderFactory.createTitledBorder(null, "FFT", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel4.add(getJPanel6(), gridBagConstraints8);
		}
		return jPanel4;
	}

	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 1;
			gridBagConstraints15.fill = GridBagConstraints.BOTH;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.gridy = 0;
			jPanel5 = new JPanel();
			jPanel5.setLayout(new GridBagLayout());
			jPanel5.setBorder(BorderFactory.createTitledBorder(null, "増幅器", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel5.add(getJPanel7(), gridBagConstraints15);
		}
		return jPanel5;
	}

	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
		}
		// The load path is not locked by editable, unlike the other entries.
		jTextField1.setText(loadPath);
		return jTextField1;
	}

	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			// Row 0 holds the "use" button; row 1 holds the "don't use" button, then the carrier
			// label, the stretching field and the "Hz" unit.
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 3;
			gridBagConstraints13.gridy = 1;
			jLabel4 = new JLabel();
			jLabel4.setText("Hz");
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.gridx = 2;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 1;
			jLabel3 = new JLabel();
			jLabel3.setText("キャリア周波数");
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridy = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.gridy = 0;
			jPanel6 = new JPanel();
			jPanel6.setLayout(new GridBagLayout());
			jPanel6.add(getJRadioButton(), gridBagConstraints9);
			jPanel6.add(getJRadioButton1(), gridBagConstraints10);
			jPanel6.add(jLabel3, gridBagConstraints11);
			jPanel6.add(getJTextField2(), gridBagConstraints12);
			jPanel6.add(jLabel4, gridBagConstraints13);
			// The ButtonGroup keeps the two FFT options mutually exclusive. The getters return the
			// instances already created and reapply the selection, and useFft versus !useFft
			// selects exactly one.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getJRadioButton());
			bg.add(getJRadioButton1());
		}
		return jPanel6;
	}
	
	private JRadioButton getJRadioButton() {
		if (jRadioButton == null) {
			jRadioButton = new JRadioButton();
			jRadioButton.setText("使用する");
		}
		jRadioButton.setEnabled(editable);
		jRadioButton.setSelected(useFft);
		return jRadioButton;
	}

	private JRadioButton getJRadioButton1() {
		if (jRadioButton1 == null) {
			jRadioButton1 = new JRadioButton();
			jRadioButton1.setText("使用しない");
		}
		jRadioButton1.setEnabled(editable);
		jRadioButton1.setSelected(!useFft);
		return jRadioButton1;
	}

	private JTextField getJTextField2() {
		if (jTextField2 == null) {
			jTextField2 = new JTextField();
		}
		jTextField2.setEditable(editable);
		// Shows the double in Java's text form; for example, 1200 becomes "1200.0".
		jTextField2.setText(Double.toString(fcarrier));
		return jTextField2;
	}

	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			// Rows 0 and 1 hold the auto and fixed buttons, with the amplification field beside
			// the fixed one. Row 2 holds attenuation with its "dB" unit, and row 3 holds the
			// threshold.
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 3;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 3;
			jLabel1 = new JLabel();
			jLabel1.setText("しきい値");
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 2;
			gridBagConstraints21.gridy = 2;
			jLabel7 = new JLabel();
			jLabel7.setText("dB");
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints20.gridy = 2;
			gridBagConstraints20.weightx = 1.0;
			gridBagConstraints20.gridx = 1;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 2;
			jLabel6 = new JLabel();
			jLabel6.setText("減衰量");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints18.gridy = 1;
			gridBagConstraints18.weightx = 1.0;
			gridBagConstraints18.gridx = 1;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridy = 1;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.gridy = 0;
			jPanel7 = new JPanel();
			jPanel7.setLayout(new GridBagLayout());
			jPanel7.add(getJRadioButton2(), gridBagConstraints16);
			jPanel7.add(getJRadioButton3(), gridBagConstraints17);
			jPanel7.add(getJTextField3(), gridBagConstraints18);
			jPanel7.add(jLabel6, gridBagConstraints19);
			jPanel7.add(getJTextField4(), gridBagConstraints20);
			jPanel7.add(jLabel7, gridBagConstraints21);
			jPanel7.add(jLabel1, gridBagConstraints5);
			jPanel7.add(getJTextField5(), gridBagConstraints7);
			// Same grouping as the FFT pair: autoAmplifier and !autoAmplifier select exactly one
			// of the two buttons.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getJRadioButton2());
			bg.add(getJRadioButton3());
		}
		return jPanel7;
	}

	private JRadioButton getJRadioButton2() {
		if (jRadioButton2 == null) {
			jRadioButton2 = new JRadioButton();
			jRadioButton2.setText("増幅率自動");
		}
		jRadioButton2.setEnabled(editable);
		jRadioButton2.setSelected(autoAmplifier);
		return jRadioButton2;
	}

	private JRadioButton getJRadioButton3() {
		if (jRadioButton3 == null) {
			jRadioButton3 = new JRadioButton();
			jRadioButton3.setText("増幅率指定");
		}
		jRadioButton3.setEnabled(editable);
		jRadioButton3.setSelected(!autoAmplifier);
		return jRadioButton3;
	}

	private JTextField getJTextField3() {
		if (jTextField3 == null) {
			jTextField3 = new JTextField();
		}
		jTextField3.setEditable(editable);
		jTextField3.setText(Double.toString(amplification));
		return jTextField3;
	}
	
	private JTextField getJTextField4() {
		if (jTextField4 == null) {
			jTextField4 = new JTextField();
		}
		jTextField4.setEditable(editable);
		jTextField4.setText(Double.toString(attenuation));
		return jTextField4;
	}
	
	private JButton getJButton5() {
		if (jButton5 == null) {
			jButton5 = new JButton();
			jButton5.setText("詳細...");
		}
		// A new listener is attached on every call. getJPanel3 calls this only inside its null
		// check, so the button gets one listener.
		jButton5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the path currently in the load path field and lets only
				// directories be picked.
				JFileChooser fc = new JFileChooser(new File(jTextField1.getText()));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int selected = fc.showOpenDialog(parent);
				// Only an approved choice replaces the field, with the absolute path; cancelling
				// or closing leaves the text unchanged.
				if (selected == JFileChooser.APPROVE_OPTION) {
					jTextField1.setText(fc.getSelectedFile().getAbsolutePath());
				} else if (selected == JFileChooser.CANCEL_OPTION) {
				}
			}
		});
		return jButton5;
	}

	private JTextField getJTextField5() {
		if (jTextField5 == null) {
			jTextField5 = new JTextField();
		}
		jTextField5.setEditable(editable);
		// The threshold field shows the stored value in the same Double.toString form as the other
		// numeric fields.
		jTextField5.setText(Double.toString(threshold));
		return jTextField5;
	}

}
