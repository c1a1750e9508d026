/*
 * Tests that the bootstrap finds and installs a newer version of itself. The first test starts the
 * wizard over a home whose repository offers an update and runs the updater. It then checks the
 * message shown, the bootstrap.xml daemon file and the jars that the file lists. The second test
 * starts the repository manager stub on a free port over a versions folder and adds bootstrap
 * versions between two model builds. This checks that an update is chosen by Maven version order.
 * Bootstrap.uabHome is static state that this test sets.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

import cern.uab.stubs.RepositoryManagerStub;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;

/**
 * The bootstrap updates itself when the repository manager offers a newer version.
 */
public class UpdateTest {

    /**
     * Runs after every test, failing ones included, so that frames left open by the wizard do not
     * carry over into the next test.
     */
    @After
    public void tearDown() throws Exception {
        BootstrapFixture.disposeWindows();
    }

    private static String text(Element parent, String name) {
        // getElementsByTagName searches all descendants, not only direct children, and takes the
        // first match. A missing element makes item(0) null, so the test fails with a
        // NullPointerException.
        return parent.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    public void updaterInstallsTheNewVersionAndWritesTheDaemonFile() throws Exception {
        File home = BootstrapFixture.home(BootstrapFixture.withUpdate);
        BootstrapWizardGUI gui = BootstrapFixture.start(home);
        assertEquals("LAUNCHER_PANEL", gui.getModel().getCurrentPanelId());
        assertEquals(BootstrapWizardMode.BootstrapUpdater, gui.getModel().getBootstrapMode());
        assertFalse(BootstrapFixture.button(gui.getFrame(), "Back").isEnabled());

        assertTrue(BootstrapFixture.controller(gui).updateBootstrap());
        BootstrapFixture.flush();
        assertEquals(List.of("Bootstrap updated: The UAB Bootstrap v1.3.0 is installed.\nPlease restart the "
            + "bootstrap."), BootstrapFixture.dialogs());
        // The updater writes the daemon file under the home's bin/bootstrap folder.
        File daemon = new File(home, "bin/bootstrap/bootstrap.xml");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(daemon).getDocumentElement();
        assertEquals("bootstrap", text(root, "id"));
        assertEquals("research.ch.cern.unicos.bootstrap.Bootstrap", text(root, "mainClass"));
        List<String> dependencies = new ArrayList<String>();
        NodeList nodes = root.getElementsByTagName("dependency");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element dependency = (Element) nodes.item(i);
            dependencies.add(text(dependency, "groupId") + ":" + text(dependency, "artifactId") + ":"
                + text(dependency, "version"));
            // Each relativePath resolves against the daemon file's own folder. The jar's path is
            // the failure message, so a missing jar is named.
            File jar = new File(daemon.getParentFile(), text(dependency, "relativePath"));
            assertTrue(jar.getPath(), jar.isFile());
        }
        // The list order follows the document order of the dependency elements, so the bootstrap
        // jar must come before its library.
        assertEquals(List.of("cern.uab:uab-bootstrap:1.3.0", "cern.uab:uab-bootstrap-lib:1.0"), dependencies);
    }

    @Test
    public void anUpdateIsANewerVersionInMavenOrder() throws Exception {
        File folder = new File(BootstrapFixture.root, "versions");
        // Port 0 lets the system pick a free port, which the next line reads back from the server
        // address.
        HttpServer server = RepositoryManagerStub.start(folder, 0);
        try {
            // Set before any model is built, since each model reads the home through this static
            // field.
            Bootstrap.uabHome = BootstrapFixture.home("http://localhost:" + server.getAddress().getPort()).getPath();
            put(folder, "1.2.3");
            put(folder, "1.2.4");
            // Neither 1.2.3 nor 1.2.4 counts as an update here.
            assertFalse(new BootstrapWizardModel().areBootstrapUpdatesAvailable());
            // As text, "1.2.10" sorts before "1.2.4"; in Maven order it is newer, so only a
            // numeric comparison finds it. The stub walks the folder on each request, so the new
            // folder is seen without restarting.
            put(folder, "1.2.10");
            BootstrapWizardModel model = new BootstrapWizardModel();
            assertTrue(model.areBootstrapUpdatesAvailable());
            assertEquals("1.2.10", model.getBootstrapUpdate().getVersion());
        }
        finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Creates an empty jar named uab-bootstrap-<version>.jar under
     * cern/uab/uab-bootstrap/<version>, the layout the stub reads back as groupId cern.uab. An
     * existing folder or file is left as it is.
     */
    private static void put(File folder, String version) throws Exception {
        File dir = new File(folder, "cern/uab/uab-bootstrap/" + version);
        dir.mkdirs();
        new File(dir, "uab-bootstrap-" + version + ".jar").createNewFile();
    }
}
