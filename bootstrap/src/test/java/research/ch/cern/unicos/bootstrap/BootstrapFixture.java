/*
 * Shared test setup that the static initializer runs once per JVM. It runs make-sample.sh in a
 * temporary root to build a sample tree, copies that tree to plain without cern/uab/uab-bootstrap,
 * and serves each tree with RepositoryManagerStub on a free port. Tests then create homes that
 * point at either address, start the bootstrap, and find and click buttons by their text on the
 * event thread. They read back the dialogs that a daemon watcher thread recorded and answered. The
 * answer field and the dialogs list are shared between that thread and the tests, and
 * disposeWindows resets both.
 */
package research.ch.cern.unicos.bootstrap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import cern.uab.stubs.RepositoryManagerStub;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardController;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;

/**
 * Once per JVM: the sample folder (make-sample.sh --bootstrap-update), a copy without the bootstrap update, a
 * repository manager stand-in over each; temp homes; a watcher answering the dialogs, recording "title: message".
 */
final class BootstrapFixture {

    /**
     * Temporary folder that holds both sample trees, every home and every application folder; a
     * shutdown hook deletes it at JVM exit.
     */
    static final File root;

    /** Stand-ins' addresses: with and without the bootstrap update 1.3.0. */
    static final String withUpdate, plain;

    /** The button the watcher clicks ("OK", "Yes", "No"; OK where the dialog lacks it). */
    static volatile String answer = "OK";

    /**
     * Synchronized because the watcher thread adds entries while tests read them; dialogs() still
     * locks it so that copying and clearing happen as one step.
     */
    private static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());

    static {
        try {
            root = Files.createTempDirectory("uab-boot-tests").toFile();
            // Deletes the whole tree when the JVM exits, so test files never outlive the run.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root.toPath())));
            // Points the user root of the file-based java.util.prefs store at target/prefs, so the
            // tests don't touch the real user preferences.
            System.setProperty("java.util.prefs.userRoot", "target/prefs");
            // Inside the -c string, $0 is the script path passed as the next argument. The
            // commands run in root, and plain ends up as a copy of sample without
            // cern/uab/uab-bootstrap.
            Process make = new ProcessBuilder("bash", "-c", "bash \"$0\" sample --bootstrap-update && cp -r sample "
                + "plain && rm -r plain/cern/uab/uab-bootstrap", new File("../stubs/repository-manager/make-sample.sh")
                .getAbsolutePath()).directory(root).redirectErrorStream(true).start();
            // Drains the merged stdout and stderr before calling waitFor; a full, unread pipe
            // could stall the script.
            String out = new String(make.getInputStream().readAllBytes());
            // A non-zero exit fails setup, with the script's output as the message.
            if (make.waitFor() != 0) {
                throw new IOException(out);
            }
            withUpdate = serve(new File(root, "sample"));
            plain = serve(new File(root, "plain"));
        }
        catch (Exception e) {
            // An unchecked exception here makes class initialization fail, so every test that
            // touches the fixture errors instead of running against half-built trees.
            throw new IllegalStateException(e);
        }
        Thread watcher = new Thread(BootstrapFixture::watch, "dialog watcher");
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests finish.
        watcher.setDaemon(true);
        watcher.start();
    }

    static String serve(File folder) throws IOException {
        return "http://localhost:" + RepositoryManagerStub.start(folder, 0).getAddress().getPort();
    }

    static void delete(Path path) {
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted. Failed deletes are ignored.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        catch (IOException e) {
            // left
        }
    }

    /** A new home; with an address, its repositories.xml names it. */
    static File home(String address) throws IOException {
        File home = Files.createTempDirectory(root.toPath(), "home").toFile();
        if (address != null) {
            Files.writeString(new File(home, "repositories.xml").toPath(), "<repositories><repositoryManager>" + address
                + "</repositoryManager><mavenRepository>" + address + "/repository/</mavenRepository></repositories>");
        }
        return home;
    }

    /** Starts the bootstrap on the home as main does. */
    static BootstrapWizardGUI start(File home) {
        // The new instance is discarded; the GUI is then read back from Bootstrap's static wizard
        // manager.
        new Bootstrap(home.getPath());
        return (BootstrapWizardGUI) Bootstrap.getWizardManager().getWizardGUI();
    }

    static BootstrapWizardController controller(BootstrapWizardGUI gui) {
        // Takes the first action listener of the Next button as the controller, so this works only
        // while the controller is registered there first.
        return (BootstrapWizardController) button(gui.getFrame(), "Next").getActionListeners()[0];
    }

    static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            // Depth-first search in component order; the first match wins, and null comes back
            // when no button has that text.
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks on the event thread; returns once its action (and its dialogs) are done. */
    static void click(BootstrapWizardGUI gui, String text) throws Exception {
        // A missing button makes doClick throw on the event thread; invokeAndWait rethrows that
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> button(gui.getFrame(), text).doClick());
    }

    static void flush() throws Exception {
        // Waits for an empty task, so everything queued on the event thread before it has run by
        // the time this returns.
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /** The dialogs answered since the last call, once none is showing. */
    static List<String> dialogs() throws Exception {
        // Polls at most 100 times, 50 ms apart, which is about five seconds, while any option-pane
        // dialog is still showing, whether answered or not.
        for (int i = 0; i < 100 && pane(false) != null; i++) {
            Thread.sleep(50);
        }
        // Lets the clicks the watcher queued run before the list is read.
        flush();
        synchronized (dialogs) {
            List<String> seen = new ArrayList<String>(dialogs);
            dialogs.clear();
            return seen;
        }
    }

    static void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        // Clears the list and restores OK, so leftover entries or a "No" from one test don't reach
        // the next.
        dialogs.clear();
        answer = "OK";
    }

    private static JOptionPane pane(boolean unanswered) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                Container content = ((JDialog) window).getContentPane();
                // Only dialogs whose first content child is a JOptionPane count, which is how
                // JOptionPane builds its dialogs.
                if (content.getComponentCount() > 0 && content.getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) content.getComponent(0);
                    // With unanswered set, panes the watcher already marked are skipped, so a
                    // dialog that stays open until its queued click runs is recorded only once.
                    if (!unanswered || pane.getClientProperty("answered") == null) {
                        return pane;
                    }
                }
            }
        }
        return null;
    }

    private static void watch() {
        while (true) {
            JOptionPane pane = pane(true);
            if (pane != null) {
                pane.putClientProperty("answered", true);
                // Each entry reads "title: message", e.g. "Error: Error opening the selected
                // application.".
                String title = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
                dialogs.add(title + ": " + pane.getMessage());
                // Captures the answer now, so a later change by the test does not alter the click
                // for this dialog.
                String text = answer;
                SwingUtilities.invokeLater(() -> {
                    // Falls back to OK when the pane has no button with the asked text, e.g. a
                    // plain message dialog while answer is "Yes".
                    AbstractButton asked = button(pane, text);
                    (asked != null ? asked : button(pane, "OK")).doClick();
                });
            }
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                // An interrupt ends the loop, and with it the thread.
                return;
            }
        }
    }
}
