/*
 * Installs everything the plain repository offers through the controller, then checks the result.
 * The checks cover the jars, panel files, launchers, resources and documentation left in the home,
 * the progress bar, the switch to launcher mode, an installation panel with nothing left to
 * choose, and the entries the registry then holds.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.controller;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.flush;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.start;

import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import research.ch.cern.unicos.bootstrap.utilities.ArtifactExt;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.ProgressPanel;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * Installing the components that the repository manager offers, through the controller.
 */
public class InstallTest {

    /**
     * Component id in groupId:artifactId form, as used for panel keys and registry lines.
     */
    private static final String ID = "cern.uab.components.sample:sample-component";

    /**
     * Repository path of the component: the group id with its dots turned into folders, then the
     * artifact id.
     */
    private static final String SAMPLE = "cern/uab/components/sample/sample-component/";

    @After
    public void tearDown() throws Exception {
        BootstrapFixture.disposeWindows();
    }

    @Test
    public void installsTheChosenVersionsWithResourcesDocumentationPanelsAndLaunchers() throws Exception {
        File home = BootstrapFixture.home(BootstrapFixture.plain);
        BootstrapWizardGUI gui = start(home);
        BootstrapWizardModel model = gui.getModel();
        // install reports success as true; flush then lets any work it queued on the event thread
        // finish before files and widgets are checked.
        assertTrue(controller(gui).install(model.getUabComponents()));
        flush();

        File repository = new File(home, "repository");
        // Each offered version, 1.4.2 and 1.5.0, needs its jar under its own version folder, a
        // panel XML file in the home and an executable .bat launcher at the repository root.
        for (String version : new String[] {"1.4.2", "1.5.0"}) {
            String name = "sample-component-" + version;
            assertTrue(new File(repository, SAMPLE + version + "/" + name + ".jar").isFile());
            assertTrue(new File(home, "panels/" + name + ".xml").isFile());
            assertTrue(new File(repository, name + ".bat").canExecute());
        }
        // Resources 1.4.0 and 1.4.1 belong with component 1.4 and 1.5.0 with 1.5; this matches the
        // registry string checked at the end.
        for (String version : new String[] {"1.4.0", "1.4.1", "1.5.0"}) {
            assertTrue(new File(repository, "cern/uab/resources/sample/sample-resources/" + version
                + "/sample-resources-" + version + ".jar").isFile());
        }
        // A PDF javadoc is expected for 1.5.0 only.
        assertTrue(new File(repository, SAMPLE + "1.5.0/sample-component-1.5.0-javadoc-pdf.pdf").isFile());
        JProgressBar bar = ((ProgressPanel) model.getPanelDescriptor("PROGRESS_PANEL").getPanelComponent())
            .getProgressBar();
        // A maximum above zero shows that the bar was sized to the work; a value equal to the
        // maximum shows that every step was counted.
        assertTrue(bar.getMaximum() > 0);
        assertEquals(bar.getMaximum(), bar.getValue());
        assertEquals(BootstrapWizardMode.Launcher, model.getBootstrapMode());
        // A single panel entry keyed by the component id, although two versions are installed.
        assertEquals(Set.of(ID), model.getComponentPanels().keySet());

        // flagged installed, not offered again
        for (ArtifactExt artifact : model.queryUabComponents()) {
            assertTrue(artifact.getVersion(), artifact.isInstalled());
        }
        // Panel changes are Swing work, so they run on the event thread and the test waits for
        // them.
        SwingUtilities.invokeAndWait(() -> gui.setCurrentPanel("INSTALLATION_PANEL"));
        InstallationPanel panel = (InstallationPanel) model.getCurrentPanelDescriptor().getPanelComponent();
        // Both versions still get a check box, but each is disabled, and the selection stays
        // empty.
        assertEquals(2, panel.getCheckBoxes().size());
        for (JCheckBox box : panel.getCheckBoxes()) {
            assertFalse(box.isEnabled());
        }
        assertEquals(List.of(), panel.getSelectedComponents());

        StringBuilder registry = new StringBuilder();
        // Builds one line per registry component: its coordinates followed by each of its
        // resources.
        for (UabComponent component : UabRegistryManager.getInstance().getUabComponents()) {
            registry.append(component.getGroupId() + ":" + component.getArtifactId() + ":" + component.getVersion());
            for (UabResource resource : component.getResources()) {
                registry.append(" " + resource.getGroupId() + ":" + resource.getArtifactId() + ":"
                    + resource.getVersion());
            }
            registry.append("\n");
        }
        String resource = " cern.uab.resources.sample:sample-resources:";
        // Order matters for this match: component 1.4.2 lists resources 1.4.0 then 1.4.1, and
        // component 1.5.0 lists 1.5.0.
        assertEquals(ID + ":1.4.2" + resource + "1.4.0" + resource + "1.4.1\n" + ID + ":1.5.0" + resource + "1.5.0\n",
            registry.toString());
    }
}
