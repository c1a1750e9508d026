/*
 * Starts the bootstrap on different homes and checks which panel and mode it opens with, and where
 * Next and Back lead from there. The cases are a separate JVM run with no home, an empty home, a
 * home naming a port with nothing listening, a home served by the plain repository, and a home
 * whose UABRegistry.xml already lists a component.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.click;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.home;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.start;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.ConnectionErrorPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;

/**
 * How the bootstrap starts (usage, mode, first panel) and moves between panels; the connection error, the
 * unreachable repository manager.
 */
public class StartTest {

    @After
    public void tearDown() throws Exception {
        BootstrapFixture.disposeWindows();
    }

    private static void assertAt(BootstrapWizardGUI gui, String panel, BootstrapWizardMode mode) {
        assertEquals(panel, gui.getModel().getCurrentPanelId());
        assertEquals(mode, gui.getModel().getBootstrapMode());
    }

    private static String connectionError(BootstrapWizardModel model) {
        return ((ConnectionErrorPanel) model.getPanelDescriptor("CONNECTION_ERROR_PANEL").getPanelComponent())
            .getMessage();
    }

    @Test
    public void withoutHomeItPrintsTheUsageAndExits() throws Exception {
        // A separate headless JVM on the same class path, given only -snapshot and no -UABHome, so
        // its exit status and both output streams can be read.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-cp", System.getProperty("java.class.path"), Bootstrap.class.getName(), "-snapshot").start();
        // Exit statuses reach the parent as 8 bits, so a code of -1 would read as 255.
        assertEquals(255, process.waitFor());
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(out, out.startsWith("Usage: \n\t " + Bootstrap.class.getName() + " -UABHome=\"<UABHome>\""));
        String err = new String(process.getErrorStream().readAllBytes());
        // The usage path must not print an exception to stderr.
        assertFalse(err, err.contains("Exception"));
    }

    @Test
    public void emptyHomeStartsTheInstallerAndWithoutSettingsNextShowsTheConnectionError() throws Exception {
        // No address, so no repositories.xml is written.
        File home = home(null);
        BootstrapWizardGUI gui = start(home);
        assertAt(gui, "INTRODUCTION_PANEL", BootstrapWizardMode.Installer);
        assertEquals("UAB Bootstrap v1.2.4", gui.getFrame().getTitle());
        assertTrue(gui.getFrame().isVisible());

        click(gui, "Next");
        // Without repositories.xml, Next shows the connection error, and its message names the
        // file's absolute path.
        assertAt(gui, "CONNECTION_ERROR_PANEL", BootstrapWizardMode.Installer);
        String message = connectionError(gui.getModel());
        assertTrue(message, message.contains(new File(home, "repositories.xml").getAbsolutePath()));
        click(gui, "Back");
        assertAt(gui, "INTRODUCTION_PANEL", BootstrapWizardMode.Installer);
    }

    @Test
    public void unreachableRepositoryManagerOffersNoUpdate() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving a port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BootstrapWizardGUI gui = start(home("http://localhost:" + port));
        assertAt(gui, "INTRODUCTION_PANEL", BootstrapWizardMode.Installer);
        click(gui, "Next");
        assertAt(gui, "CONNECTION_ERROR_PANEL", BootstrapWizardMode.Installer);
        assertTrue(connectionError(gui.getModel()).contains("http://localhost:" + port));
    }

    @Test
    public void installerNextListsTheOfferedComponentsAndBackReturns() throws Exception {
        BootstrapWizardGUI gui = start(home(BootstrapFixture.plain));
        assertAt(gui, "INTRODUCTION_PANEL", BootstrapWizardMode.Installer);
        click(gui, "Next");
        assertAt(gui, "INSTALLATION_PANEL", BootstrapWizardMode.Installer);
        // listed strips the fixed prefix, so each line is only a version.
        assertEquals("1.4.2\n1.5.0\n", listed(gui));
        click(gui, "Back");
        assertAt(gui, "INTRODUCTION_PANEL", BootstrapWizardMode.Installer);
    }

    private static String listed(BootstrapWizardGUI gui) {
        String text = "";
        for (JCheckBox box : ((InstallationPanel) gui.getModel().getCurrentPanelDescriptor().getPanelComponent())
            .getCheckBoxes()) {
            text += box.getText() + "\n";
        }
        // Example: "cern.uab.components.sample : sample-component  v1.4.2" becomes "1.4.2".
        return text.replace("cern.uab.components.sample : sample-component  v", "");
    }

    @Test
    public void installedComponentStartsTheLauncherAndBackGoesToTheInstaller() throws Exception {
        File home = home(null);
        // A registry listing one component is enough for start to choose the launcher; this home
        // has no repositories.xml.
        Files.writeString(new File(home, "UABRegistry.xml").toPath(), "<registry><component groupId=\"g\" "
            + "artifactId=\"a\" version=\"1.0\"/></registry>");
        BootstrapWizardGUI gui = start(home);
        assertAt(gui, "LAUNCHER_PANEL", BootstrapWizardMode.Launcher);
        click(gui, "Back");
        // Back from the launcher lands on the connection error panel, and the mode stays Launcher.
        assertAt(gui, "CONNECTION_ERROR_PANEL", BootstrapWizardMode.Launcher);
        click(gui, "Back");
        assertAt(gui, "LAUNCHER_PANEL", BootstrapWizardMode.Launcher);
    }
}
