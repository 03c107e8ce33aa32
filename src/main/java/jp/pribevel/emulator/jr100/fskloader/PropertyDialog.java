/*
 * Modal settings dialog that shows one tab per loader profile and writes the edited values back to
 * the loader's Properties object and to the property file. The constructor takes the shared
 * Properties from the loader, then builds the window and one tab for each profile. Every value a
 * tab starts with falls back to the default profile's value when the profile lacks its own key.
 * The buttons create and delete profiles, keeping the owner frame's combo box and the loader in
 * step. The apply method validates each tab, copies it into the Properties and stores them.
 */
package jp.pribevel.emulator.jr100.fskloader;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class PropertyDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JTabbedPane profileTabsPane = null;
    private JPanel buttonPanel = null;
    private JButton setButton = null;
    private JButton cancelButton = null;
    private JButton applyButton = null;
    private JButton newProfileButton = null;
    private JButton jButton = null;
    private JR100ProgramLoader loader;
    private JR100ProgramLoaderGUI gui;
    private Properties properties;

    public PropertyDialog(JFrame frame, JR100ProgramLoader loader) {
        super(frame, true);
        this.loader = loader;
        // The owner must be a JR100ProgramLoaderGUI, or this cast throws ClassCastException.
        gui = (JR100ProgramLoaderGUI)frame;
        // The dialog edits the loader's own Properties object, so whatever apply writes into it
        // can be seen through the loader before the file is saved.
        properties = loader.getProperties();
        initialize();
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Builds one tab per name from the loader, in the order the loader returns them. Each value is
     * looked up as "<name>.<key>" and, if absent, as "default.<key>". The default profile must
     * define every numeric key, since a missing value reaches parseDouble as null and throws.
     */
    private void addInitialTabs() {
        ProfilePanel p;
        String d = "default";
        for (Iterator i = loader.getProfileNames().iterator();
        	i.hasNext(); ) {

        	String s = (String)i.next();
    		// The second argument is false only for the profile named "default".
    		p = new ProfilePanel
	    	    (this,
		     !s.equals(d),
		     s,
		     properties.getProperty
		     (s + ".loadpath",
		      properties.getProperty(d + ".loadpath")),
		     Boolean.valueOf
		     (properties.getProperty
		      (s + ".use_fft",
		       properties.getProperty(d + ".use_fft"))).booleanValue(),
		     Double.parseDouble
		     (properties.getProperty
		      (s + ".fcarrier",
		       properties.getProperty(d + ".fcarrier"))),
		     Boolean.valueOf
		     (properties.getProperty
		      (s + ".auto_amplifier",
		       properties.getProperty
		       (d + ".auto_amplifier"))).booleanValue(),
		     Double.parseDouble
		     (properties.getProperty
		      (s + ".amplification",
		       properties.getProperty
		       (d + ".amplification"))),
		     Double.parseDouble
		     (properties.getProperty
		      (s + ".attenuation",
		       properties.getProperty
		       (d + ".attenuation"))),
		     Double.parseDouble
		     (properties.getProperty
		      (s + ".threshold",
		       properties.getProperty
		       (d + ".threshold"))));
    		// The tab title is the profile name; apply renames it later if the panel's name
    		// changes.
    		getProfileTabsPane().addTab(s, p);
        }
    }

    /**
     * Places the dialog 10 pixels right of and below the owner frame, clamped so that it fits on
     * the screen. Example: on a 1280-pixel-wide screen with the frame at x 900, x becomes 910, and
     * since 910 + 548 exceeds 1280 it is moved to 732.
     */
    private void initialize() {
        // getLocationOnScreen needs the owner frame to be showing, or it throws.
        Point p = gui.getLocationOnScreen();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        this.setSize(548, 409);
        this.setTitle("JR100ProgramLoaderのプロパティ");

        p.x += 10;
        p.y += 10;
        if (p.x + getSize().width > d.width)
            p.x = d.width - getSize().width;
        if (p.y + getSize().height > d.height)
            p.y = d.height - getSize().height;
        this.setLocation(p.x, p.y);

        this.setContentPane(getJContentPane());
        // The tabs are added after the content pane exists; both use the same lazily created
        // tabbed pane.
        addInitialTabs();
    }


    /**
     * Every tab is checked before anything is written; the first invalid tab stops the loop, so
     * earlier tabs may already be applied while nothing is saved to the file. Returns false in
     * that case.
     */
    private boolean apply() {
        for (int i = 0; i < profileTabsPane.getTabCount(); i++) {
            ProfilePanel p = (ProfilePanel)profileTabsPane.getComponentAt(i);
            if (!p.checkValidity())
        	return false;
            p.apply();
            // The panel may carry a new profile name after apply, so the tab title is refreshed
            // from it.
            profileTabsPane.setTitleAt(i, p.getProfileName());
        }
        try {
            // Written relative to the working directory; the stream is closed even if store throws.
            FileOutputStream out = new FileOutputStream(JR100ProgramLoader.PROPERTY_FILE);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(null, "設定ファイルが存在しません。",
                                          "エラー", JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "ファイルの入出力中にエラーが発生しました。",
                                          "エラー", JOptionPane.ERROR_MESSAGE);
        }
        // Reached even when storing failed; the error was only shown, so the Set button still
        // closes the dialog.
        return true;
    }

    /**
     * Returns the first of "profile0", "profile1", … that no tab uses yet. Example: with tabs
     * "default" and "profile0" the result is "profile1".
     */
    private String createNewProfileName() {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            sb.delete(0, sb.length());
            sb.append("profile");
            sb.append(i);
            boolean error = false;
            for (int j = 0; j < profileTabsPane.getTabCount(); j++)
        	if (((ProfilePanel)profileTabsPane.getComponentAt(j)).
        	    getProfileName().equals(sb.toString())) {
        	    error = true;
        	    break;
        	}

            if (!error)
        	return sb.toString();
        }

        throw new RuntimeException("profile count exceeded");
    }

    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            // The recursive call is harmless: the field is already assigned, so it just returns
            // the new panel.
            jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            jContentPane.add(getProfileTabsPane(), null);
            jContentPane.add(getButtonPanel(), null);
        }
        return jContentPane;
    }

    private JTabbedPane getProfileTabsPane() {
        if (profileTabsPane == null) {
            profileTabsPane = new JTabbedPane();
        }
        return profileTabsPane;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            // Same as above, the field is set before this call. Buttons appear left to right in
            // the order they are added.
            buttonPanel.setLayout(new BoxLayout(getButtonPanel(), BoxLayout.X_AXIS));
            buttonPanel.add(getNewProfileButton(), null);
            buttonPanel.add(getJButton(), null);
            buttonPanel.add(getSetButton(), null);
            buttonPanel.add(getCancelButton(), null);
            buttonPanel.add(getApplyButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes setButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getSetButton() {
        if (setButton == null) {
            setButton = new JButton();
            setButton.setText("設定");
            setButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // If validation fails apply saves nothing and the dialog stays open.
                    if (apply())
                        dispose();
                }
            });
        }
        return setButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("キャンセル");
            // Closes without calling apply.
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes applyButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getApplyButton() {
        if (applyButton == null) {
            applyButton = new JButton();
            applyButton.setText("適用");
            applyButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The result is ignored: on an invalid tab nothing is saved and the dialog
                    // stays open.
                    apply();
                }
            });
        }
        return applyButton;
    }

    /**
     * This method initializes newProfileButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getNewProfileButton() {
        if (newProfileButton == null) {
            newProfileButton = new JButton();
            newProfileButton.setText("プロファイルを作成");
            newProfileButton.addActionListener(new java.awt.event.ActionListener() {

                // The new tab copies its settings from the tab at index 0. The combo box gets the
                // name at once.
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    ProfilePanel new_profile = null;
                    String s = createNewProfileName();
                    new_profile
                	= new ProfilePanel((ProfilePanel)profileTabsPane.getComponentAt(0), s);
                    profileTabsPane.addTab(s, new_profile);
                    gui.getJComboBox().addItem(new_profile.getProfileName());
                }
            });
        }
        return newProfileButton;
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("プロファイル削除");
            jButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    // The profile of the selected tab is the one removed.
		    ProfilePanel p = (ProfilePanel)profileTabsPane.getSelectedComponent();
		    // The default profile is the fallback for every other profile's values, so it cannot
		    // be deleted.
		    if (p.getProfileName().equals("default")) {
			JOptionPane.showMessageDialog
			    (null, "defaultプロファイルは削除できません。",
			     "確認", JOptionPane.INFORMATION_MESSAGE);
			return;
		    }
		    Object[] options = {"はい", "いいえ"};
		    int status
			= JOptionPane.showOptionDialog
			(null,
			 "プロファイル \"" + p.getProfileName() + "\" を削除します。"
			 + "よろしいですか?",
			 "削除の確認",
			 JOptionPane.YES_NO_OPTION,
			 JOptionPane.QUESTION_MESSAGE,
			 null,
			 options,
			 options[1]);
		    if (status == JOptionPane.YES_OPTION) {
			profileTabsPane.remove(p);
			gui.getJComboBox().removeItem(p.getProfileName());
			// The tab, the combo box entry and the loader's properties are all removed.
			loader.removeProperties(p.getProfileName());
		    }
		}
            });
        }
        return jButton;
    }

}
