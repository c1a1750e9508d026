/*
 * Exercises the library through LibraryExample under a real display. Each test builds a fresh
 * example over a temporary application folder, with a preferences node unique to the instance. It
 * drives controls either directly or by clicking their buttons on the event thread, then answers
 * the modal dialogs that open by searching the showing windows. Assertions read back both the
 * Swing state and the values the config mapper holds. After each test the frame is disposed and
 * the preferences node is removed.
 */
package research.ch.cern.unicos.wizard.example;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.*;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.xml.datatype.DatatypeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.wizard.SpecsChangeListener;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.FileChooser;

/** The library's jobs, driven through the example host (run under a display, e.g. Xvfb). */
public class LibraryExampleTest {

    /**
     * Callers close these prefixes with a parameter name followed by "']".
     */
    private static final String GENERAL = "/parameters/*[name='GeneralData']/*[name='";
    private static final String GENERATION =
            "/parameters/*[name='TechnicalData']//*[name='DemoPlugin']/*[name='GenerationInfo']/*[name='";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so nanoTime gives each test a fresh node for the
     * remembered paths.
     */
    private final String prefs = "research/uab-wizard-test/" + System.nanoTime();
    private LibraryExample ex;

    @Before
    public void open() throws Exception {
        // open is also called in the middle of a test to reopen the example, so the previous frame
        // is disposed first.
        if (ex != null) {
            ex.frame.dispose();
        }
        File config = new File(tmp.getRoot(), "application.xml");
        // An existing application.xml is reused, which keeps values written earlier and avoids the
        // copy failing on an existing file.
        ex = new LibraryExample(config.exists() ? config : LibraryExample.createApplication(tmp.getRoot()), prefs);
    }

    @After
    public void close() throws Exception {
        ex.frame.dispose();
        Preferences.userRoot().node(prefs).removeNode();
    }

    @Test
    public void boundControlsLoadTheirValueAndWriteOnlyValidOnes() {
        JComboBox<?> plc = (JComboBox<?>) ex.plc.getSwingComponent();
        assertEquals("S7", plc.getSelectedItem());
        assertEquals(new File(tmp.getRoot(), "specs.xml").getAbsolutePath(), text(ex.specs));
        plc.setSelectedItem("Other");
        // An invalid value gets a red outer border and the error icon, with the schema message as
        // tooltip.
        assertEquals(Color.red, ((LineBorder) ((CompoundBorder) plc.getBorder()).getOutsideBorder()).getLineColor());
        assertSame(Component.ERROR_ICON, ex.plc.getValidationLabel().getIcon());
        assertTrue(ex.plc.getValidationLabel().getToolTipText().contains("'Other' is not facet-valid"));
        // The rejected value is not written, so the file keeps "S7".
        assertEquals("S7", ex.config.getNodeValue(GENERAL + "PlcType']"));
        plc.setSelectedItem("Schneider");
        assertNull(ex.plc.getValidationLabel().getIcon());
        assertEquals("Schneider", ex.config.getNodeValue(GENERAL + "PlcType']"));
    }

    @Test
    public void fileChooserClearsBrowsesWithinTheApplicationFolderAndOpens() throws Exception {
        click(ex.specs, "Clear");
        assertEquals("", text(ex.specs));
        File other = tmp.newFile("other.xml");
        click(ex.specs, "Browse");
        choose(other);
        assertEquals(other.getAbsolutePath(), text(ex.specs));
        assertEquals("other.xml", ex.config.getNodeValue(GENERAL + "InstancesConfigurationFileName']"));
        other.delete();
        // other.xml was just deleted, so opening it reports that it does not exist.
        click(ex.specs, "OpenFolder");
        assertEquals("The selected file/directory doesn't exist.", message());
        File outside = File.createTempFile("outside", ".xml");
        outside.deleteOnExit();
        click(ex.specs, "Browse");
        choose(outside);
        // A file outside the application folder is refused with a message.
        assertTrue(message().startsWith("The selected file must be a child of"));
        flush();
        // After the refusal the field is empty, yet the parameter keeps the last valid value.
        assertEquals("", text(ex.specs));
        assertEquals("other.xml", ex.config.getNodeValue(GENERAL + "InstancesConfigurationFileName']"));
    }

    @Test
    public void applicationLocationsAreRememberedNewestFirstUpToTheirNumber() throws Exception {
        // Three paths are seeded to match the chooser's limit of three remembered paths.
        Preferences.userRoot().node(prefs).put("Application folder", "/p1,/p2,/p3");
        open();
        File folder = tmp.newFolder("app");
        click(ex.location, "Browse");
        choose(folder);
        // The new folder goes first and /p3 drops off, since only three paths are kept.
        assertEquals(folder + ",/p1,/p2", Preferences.userRoot().node(prefs).get("Application folder", null));
        click(ex.location, "Browse");
        choose(folder); // already listed
        ((JComboBox<?>) ex.location.getSwingComponent()).setSelectedItem("/p2");
        // Choosing a folder already listed adds no duplicate, and selecting /p2 moves it to the
        // front.
        assertEquals("/p2," + folder + ",/p1", Preferences.userRoot().node(prefs).get("Application folder", null));
    }

    @Test
    public void selectShowsTheComponentsOfTheChosenOption() {
        // The select starts on "S7", so only the S7 chooser shows.
        assertTrue(ex.s7Project.getSwingComponent().isVisible());
        assertFalse(ex.unityProject.getSwingComponent().isVisible());
        ((JComboBox<?>) ex.plc.getSwingComponent()).setSelectedItem("Schneider");
        assertFalse(ex.s7Project.getSwingComponent().isVisible());
        assertTrue(ex.unityProject.getSwingComponent().isVisible());
    }

    @Test
    public void fileButtonsReportAMissingFile() throws Exception {
        ex.openSpecs.setFilePath("missing.pdf");
        SwingUtilities.invokeLater(((JButton) ex.openSpecs.getSwingComponent())::doClick);
        // A relative file path is resolved against the application folder.
        assertEquals("The selected file doesn't exist:\n" + new File(tmp.getRoot(), "missing.pdf"), message());
        System.setProperty("registryLocation", new File(tmp.getRoot(), "UABRegistry.xml").getPath());
        // The documentation path is built from the registry's folder: repository, then the group
        // id as folders, the wizard id as folders, the version, and finally
        // id-version-javadoc-pdf.pdf.
        String doc = tmp.getRoot() + "/repository/research/ch/cern/unicos/example/research/example/wizard/1.0.0/"
                + "research.example.wizard-1.0.0-javadoc-pdf.pdf";
        assertEquals(doc, ex.documentation.getFilePath());
        SwingUtilities.invokeLater(((JButton) ex.documentation.getSwingComponent())::doClick);
        assertEquals("The selected file doesn't exist:\n" + doc, message());
    }

    @Test
    public void specsIconShowsWhenTheSpecsDifferFromTheRecordedGeneration() throws Exception {
        GregorianCalendar modified = new GregorianCalendar();
        modified.setTimeInMillis(new File(tmp.getRoot(), "specs.xml").lastModified());
        ex.specsIcon.setVisible(true);
        // With no generation record in the file, the icon stays hidden.
        assertSpecsIcon(false); // nothing recorded
        ex.config.setNodeValue(GENERATION + "InstancesLastModified']", "2001-01-01T00:00:00.000Z");
        // A recorded time that differs from the specs file's modification time shows the icon.
        assertSpecsIcon(true);
        ex.config.setNodeValue(GENERATION + "InstancesLastModified']",
                DatatypeFactory.newInstance().newXMLGregorianCalendar(modified).toString());
        // Recording the exact modification time hides it again.
        assertSpecsIcon(false);
        ex.config.setNodeValue(GENERATION + "InstancesConfigurationFileName']", "old.xml");
        // A recorded file name that differs shows the icon even when the time matches.
        assertSpecsIcon(true);
    }

    @Test
    public void validationIsSkippedWhileRenderingAndForDisabledOrHiddenControls() {
        JComboBox<?> plc = (JComboBox<?>) ex.plc.getSwingComponent();
        // While panels are rendering, a selection is not written back.
        Component.setRenderingPanels(true);
        plc.setSelectedItem("Schneider");
        Component.setRenderingPanels(false);
        assertEquals("S7", ex.config.getNodeValue(GENERAL + "PlcType']"));
        ex.plc.setEnabled(false);
        // A disabled control is not validated, so "Other" shows no error icon until it is enabled
        // again.
        plc.setSelectedItem("Other");
        assertNull(ex.plc.getValidationLabel().getIcon());
        ex.plc.setEnabled(true);
        assertSame(Component.ERROR_ICON, ex.plc.getValidationLabel().getIcon());
        ex.plc.disableComponent();
        assertNull(ex.plc.getValidationLabel().getIcon());
        // disableComponent clears the error and marks the data valid.
        assertTrue(ex.plc.getDataValid());
    }

    @Test
    public void pathsRelativeToARootChooserStayInItsFolderWhichIsRemembered() throws Exception {
        File out = tmp.newFolder("out");
        File project = new File(out, "a.s7p");
        project.createNewFile();
        ex.s7Project.setRememberLastPath(true);
        click(ex.output, "Browse");
        choose(out);
        click(ex.s7Project, "Browse");
        choose(project);
        assertEquals(project.getAbsolutePath(), text(ex.s7Project));
        // The field and the absolute path are full, but the remembered preference holds only the
        // name relative to the output folder.
        assertEquals(out + File.separator + "a.s7p", ex.s7Project.getSelectedAbsolutePath());
        assertEquals("a.s7p", Preferences.userRoot().node(prefs).get("S7 project", null));
        // The base path has the same name as the root folder, which also appears earlier in the
        // root's path, and the stored value must still be "name/b.xml".
        String name = tmp.getRoot().getName(); // a base path whose name the root's path also holds
        File nested = new File(tmp.newFolder(name), "b.xml");
        nested.createNewFile();
        ex.specs.setBasePath(name);
        click(ex.specs, "Browse");
        choose(nested);
        assertEquals(name + "/b.xml", ex.config.getNodeValue(GENERAL + "InstancesConfigurationFileName']"));
        click(ex.s7Project, "Browse");
        // specs.xml lies outside the output folder, so the refusal message names that folder.
        choose(new File(tmp.getRoot(), "specs.xml"));
        assertTrue(message().contains(out.getPath()));
        open();
        // After reopening, the output folder comes back from its remembered last path.
        assertEquals(out.getPath(), text(ex.output));
    }

    private void assertSpecsIcon(boolean shown) throws InterruptedException {
        // A new listener is made per check so it reads the current config, and it is stopped once
        // the icon's state is read.
        SpecsChangeListener listener = new SpecsChangeListener(ex.config, Collections.singleton("DemoPlugin"));
        listener.run(); // its first check comes before its first sleep
        // Waits at most 100 × 20 ms, about two seconds, for the icon to reach the expected state.
        for (int i = 0; i < 100 && ex.specsIcon.getSwingComponent().isVisible() != shown; i++) {
            Thread.sleep(20);
        }
        listener.stop();
        assertEquals(shown, ex.specsIcon.getSwingComponent().isVisible());
    }

    private static String text(FileChooser chooser) {
        return ((JTextField) chooser.getSwingComponent()).getText();
    }

    /** Clicks the chooser's button having this action command, on the event thread. */
    private static void click(FileChooser chooser, String command) throws Exception {
        // The chooser's buttons are siblings of its field in the same parent and are matched by
        // their action command.
        for (java.awt.Component c : chooser.getSwingComponent().getParent().getComponents()) {
            if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
                // invokeLater is used because the click may open a modal dialog, which would block
                // an invokeAndWait.
                SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
            }
        }
        flush();
    }

    /** Picks the file in the file dialog, then waits for the chooser to take it. */
    private static void choose(File file) throws Exception {
        JFileChooser chooser = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the file dialog with this file as the choice.
            chooser.approveSelection();
        });
        flush();
    }

    /** Closes the message dialog and returns its message. */
    private static String message() throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Setting the pane's value closes the dialog that showMessageDialog built around it.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return pane.getMessage().toString();
    }

    private static void flush() throws Exception {
        // The empty task returns only after every event queued before it has been handled.
        SwingUtilities.invokeAndWait(() -> {});
    }

    private static <T> T dialog(Class<T> type) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Only showing dialogs are searched, so disposed or hidden ones are skipped.
                T found = window instanceof JDialog && window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("No dialog with a " + type.getSimpleName());
    }

    private static <T> T find(Container container, Class<T> type) {
        for (java.awt.Component c : container.getComponents()) {
            // A depth-first search that returns the first matching component, or null.
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
