/*
 * Drives the real main window through Swing to test the property dialog and the shaping dialog,
 * and skips the tests when no display is available. Each test deletes jr100loader.ini before and
 * after it runs, so it starts from the built-in defaults, and it disposes every window afterwards.
 * Buttons that open modal dialogs are clicked with invokeLater so the test thread keeps running,
 * and waitForDialog then polls for the dialog by title. Component changes are made inside
 * invokeAndWait so that they run on the event thread.
 */
package jp.pribevel.emulator.jr100.fskloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ウィンドウから開くダイアログのテスト(ディスプレイが必要です。無い環境では xvfb-run で実行します)
 */
public class DialogsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JR100ProgramLoaderGUI gui;

    @Before
    public void openWindow() throws Exception {
        // Assume marks the test as skipped rather than failed in a headless environment.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // The loader reads this file from the working directory, so a leftover copy would change
        // the defaults the test expects.
        new File(JR100ProgramLoader.PROPERTY_FILE).delete();
        SwingUtilities.invokeAndWait(() -> gui = new JR100ProgramLoaderGUI());
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        new File(JR100ProgramLoader.PROPERTY_FILE).delete();
    }

    /**
     * Walks the tree depth-first, parents before children, so the results follow the order of the
     * component tree.
     */
    private static List<Component> components(Container c, List<Component> out) {
        for (final Component k : c.getComponents()) {
            out.add(k);
            if (k instanceof Container) {
                components((Container) k, out);
            }
        }
        return out;
    }

    /**
     * 画面に並ぶ順のテキストフィールド
     */
    private static List<JTextField> fields(Container c) {
        final List<JTextField> fields = new ArrayList<>();
        for (final Component k : components(c, new ArrayList<>())) {
            if (k instanceof JTextField) {
                fields.add((JTextField) k);
            }
        }
        return fields;
    }

    private static AbstractButton button(Container c, String text) {
        for (final Component k : components(c, new ArrayList<>())) {
            if ((k instanceof AbstractButton) && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private AbstractButton menuItem(String text) {
        for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++) {
            final JMenu menu = gui.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                // getItem returns null for entries such as separators, which is why it is checked.
                if ((menu.getItem(j) != null) && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * ボタンをイベントスレッドで押します。モーダルダイアログが開いてもテストは先へ進みます。
     */
    private static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 seconds), and returns null on timeout so
        // the caller can assert on it.
        for (int i = 0; i < 100; i++) {
            for (final Window w : Window.getWindows()) {
                if ((w instanceof JDialog) && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * 開いているエラーのメッセージを閉じて、その文を返します
     */
    private static Object closeError() throws Exception {
        final JDialog error = waitForDialog("エラー");
        assertNotNull("no error message", error);
        Object message = null;
        for (final Component k : components(error.getContentPane(), new ArrayList<>())) {
            if (k instanceof JOptionPane) {
                message = ((JOptionPane) k).getMessage();
            }
        }
        // Disposing the message ends its modal loop. The empty invokeAndWait that follows runs
        // only after the events already queued, so the click handler that showed the error has
        // returned by then.
        SwingUtilities.invokeAndWait(() -> error.dispose());
        // メッセージを出したボタンの処理が最後まで終わるのを待つ
        SwingUtilities.invokeAndWait(() -> {
        });
        return message;
    }

    @Test
    public void propertyDialogCopiesTheShownValuesAndStaysOpenOnAnInvalidOne() throws Exception {
        clickLater(menuItem("プロパティ(P)"));
        final JDialog dialog = waitForDialog("JR100ProgramLoaderのプロパティ");
        final JTabbedPane tabs = (JTabbedPane) components(dialog.getContentPane(), new ArrayList<>())
                .stream().filter(k -> k instanceof JTabbedPane).findFirst().get();
        final String path = folder.getRoot().getPath();
        // defaultのロードパスを変えて適用してから、プロファイルを作成する
        SwingUtilities.invokeAndWait(() -> {
            // The second field on the default tab is the load path. Apply runs before the profile
            // is created so that the copy can be checked against the new path.
            fields((Container) tabs.getComponentAt(0)).get(1).setText(path);
            button(dialog.getContentPane(), "適用").doClick();
            button(dialog.getContentPane(), "プロファイルを作成").doClick();
        });
        final List<JTextField> copy = fields((Container) tabs.getComponentAt(1));
        // The new profile is expected to be named profile0 and to take the default's load path.
        assertEquals("profile0", copy.get(0).getText());
        assertEquals(path, copy.get(1).getText());

        // The sixth field on the new profile's tab is expected to be the threshold, and the text
        // abc must be rejected by the set button.
        SwingUtilities.invokeAndWait(() -> copy.get(5).setText("abc"));
        clickLater(button(dialog.getContentPane(), "設定"));
        assertEquals("しきい値に不正な文字が含まれています。", closeError());
        // After the error the dialog must stay open so the value can be corrected.
        assertTrue("the dialog closed with an invalid value", dialog.isShowing());
    }

    @Test
    public void shapingDialogSavesToATypedPath() throws Exception {
        final File wave = new File(folder.getRoot(), "hello.wav");
        // A synthetic recording is written to a temporary WAVE file and then loaded through the
        // main window's load button.
        Recordings.writeWave(wave, Recordings.record(Recordings.helloTape(), 22050, 1.0, 0.9, 0.0),
                22050, 16, 1, null);
        SwingUtilities.invokeAndWait(() -> {
            fields(gui.getContentPane()).get(0).setText(wave.getPath());
            button(gui.getContentPane(), "ロード").doClick();
        });
        assertNotNull(gui.getProgram());

        clickLater(menuItem("波形整形出力"));
        final JDialog dialog = waitForDialog("波形整形出力");
        // The output goes into a new subfolder, so only the typed path can produce this file.
        final File typed = new File(folder.newFolder("out"), "typed.wav");
        SwingUtilities.invokeAndWait(() -> {
            fields(dialog.getContentPane()).get(0).setText(typed.getPath());
            button(dialog.getContentPane(), "保存").doClick();
        });
        assertTrue(typed.exists());
        // The typed path must be used as given, with no HELLO.wav created in the folder root.
        assertFalse(new File(folder.getRoot(), "HELLO.wav").exists());
    }
}
