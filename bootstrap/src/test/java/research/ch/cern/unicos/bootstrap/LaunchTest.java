/*
 * Installs both sample-component versions once into a shared home served by the plain repository.
 * Each test then starts the bootstrap again, moves to the component's panel, sets its controls and
 * clicks Finish. A launch is checked through the launch.properties file found in the application
 * folder. A refusal is checked through the single dialog the fixture recorded and a frame that
 * stays open. BootstrapFixture.answer decides whether warning dialogs are confirmed.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.click;
import static research.ch.cern.unicos.bootstrap.BootstrapFixture.dialogs;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import research.ch.cern.unicos.bootstrap.utilities.ComponentActionMap;
import research.ch.cern.unicos.bootstrap.utilities.ComponentNotFoundException;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.wizard.components.ApplicationLocationFileChooser;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.RadioButton;
import research.ch.cern.unicos.wizard.components.Select;

/**
 * Launching sample-component (1.4.2 and 1.5.0 installed) from its panel, and the checks before.
 */
public class LaunchTest {

    private static final String ID = "cern.uab.components.sample:sample-component";

    /**
     * Static, so every test shares the home that the class setup installed once.
     */
    private static File home;

    private BootstrapWizardGUI gui;

    @BeforeClass
    public static void installBothVersions() throws Exception {
        home = BootstrapFixture.home(BootstrapFixture.plain);
        BootstrapWizardGUI gui = BootstrapFixture.start(home);
        assertTrue(BootstrapFixture.controller(gui).install(gui.getModel().getUabComponents()));
        // Closes the windows of the install run, so each test's own start begins fresh.
        BootstrapFixture.disposeWindows();
    }

    @After
    public void tearDown() throws Exception {
        BootstrapFixture.disposeWindows();
    }

    /** A new start; Next leads from the launcher to the component panel. */
    private void open() throws Exception {
        gui = BootstrapFixture.start(home);
        click(gui, "Next");
        // Next from the launcher should show the panel whose id is the component id.
        assertEquals(ID, gui.getModel().getCurrentPanelId());
    }

    /** Sets the panel's controls (null: left as they are; "-": no version), then clicks Finish. */
    private void finish(String action, File folder, String resources, String upgrade) throws Exception {
        // Controls are set on the event thread. Checked exceptions are rethrown unchecked, so
        // invokeAndWait reports them to the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                for (Component c : gui.getModel().getCurrentPanelDescriptor().getPanelComponent()
                    .getWizardComponents()) {
                    // The radio button whose command equals the action gets selected; a null
                    // action matches none, and no button is selected.
                    if (c instanceof RadioButton && ((RadioButton) c).getActionCommand().equals(action)) {
                        ((RadioButton) c).setSelected(true);
                    }
                    else if (c instanceof ApplicationLocationFileChooser && folder != null) {
                        c.setValue(folder.getPath());
                    }
                    else if (c instanceof Select) {
                        // Selects are told apart by their command key: -DresourcesVersion takes
                        // resources, and any other select takes upgrade.
                        String value = ((Select) c).getCommandKey().equals("-DresourcesVersion") ? resources : upgrade;
                        if (value != null) {
                            c.setValue(value);
                        }
                    }
                }
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        click(gui, "Finish");
    }

    /** An application folder, with its resources package file when a version is given. */
    private static File app(String resourcesVersion) throws Exception {
        // Created under the fixture root, so the shutdown hook deletes it.
        File folder = Files.createTempDirectory(BootstrapFixture.root.toPath(), "app").toFile();
        if (resourcesVersion != null) {
            Files.writeString(new File(folder, "resourcesPackage.properties").toPath(),
                "resourcesVersion=" + resourcesVersion + "\n");
        }
        return folder;
    }

    /** Waits for what the component started in the folder received. */
    private static void assertLaunched(File folder, String action, String jar, String key, String value)
        throws Exception {
        File file = new File(folder, "launch.properties");
        Properties received = new Properties();
        // Polls at most 150 times, 100 ms apart, which is about 15 seconds, until the component
        // key appears. A partly written file is simply reloaded on the next round.
        for (int i = 0; i < 150 && !received.containsKey("component"); i++) {
            Thread.sleep(100);
            if (file.isFile()) {
                try (Reader reader = new FileReader(file)) {
                    received.load(reader);
                }
            }
        }
        // On a timeout, these assertions fail with null values.
        assertEquals(action, received.getProperty("action"));
        assertEquals(folder.getPath(), received.getProperty("config"));
        assertEquals(jar, received.getProperty("component"));
        // A null value asserts that the key is absent.
        assertEquals(value, received.getProperty(key));
    }

    @Test
    public void newApplicationsStartTheCompatibleOrNewestVersionThenOpen() throws Exception {
        open();
        // A folder that does not exist yet, inside a fresh application folder.
        File folder = new File(app(null), "new");
        finish("NEW_APPLICATION", folder, null, null);
        // With no resources version, the newest installed version, 1.5.0, starts and no
        // resourcesVersion is passed.
        assertLaunched(folder, "NEW_APPLICATION", "sample-component-1.5.0.jar", "resourcesVersion", null);

        open();
        folder = new File(app(null), "new");
        // With resources 1.5.0, the 1.5.0 jar starts with no dialog, and the wizard frame is
        // disposed.
        finish("NEW_APPLICATION", folder, "1.5.0", null);
        assertEquals(List.of(), dialogs());
        assertFalse(gui.getFrame().isDisplayable());
        assertLaunched(folder, "NEW_APPLICATION", "sample-component-1.5.0.jar", "resourcesVersion", "1.5.0");

        // Removed so the next wait sees only the next launch.
        new File(folder, "launch.properties").delete();
        open();
        finish("OPEN_APPLICATION", folder, null, null);
        assertLaunched(folder, "OPEN_APPLICATION", "sample-component-1.5.0.jar", "resourcesVersion", null);
    }

    @Test
    public void refusedLaunchesSayWhy() throws Exception {
        open();
        // The null action leaves every radio button unselected, so the action is not recognized.
        refused(null, app("1.5.0"), null, null, "Error", "The selected action is not recognized");
        // The folder has no resourcesPackage.properties, so opening it fails.
        refused("OPEN_APPLICATION", app(null), null, null, "Error", "Error opening the selected application.");
        // Resources 1.3.0 call for component 1.3.x, which is not installed.
        refused("OPEN_APPLICATION", app("1.3.0"), null, null, "UAB Component not installed", "sample-component v1.3.x");
        // Upgrading a 1.5.0 application to 1.4.1 is refused because its resources are more recent.
        refused("UPGRADE_APPLICATION", app("1.5.0"), null, "1.4.1", "Info", "resources is more recent");
        // A new application asking for resources 1.4.1, with "-" for the upgrade, is refused, and
        // the message lists 1.5.x as a version.
        refused("NEW_APPLICATION", new File(app(null), "new"), "1.4.1", "-", "Wrong parameters", "version: \n\n   "
            + "                       1.5.x\n");
    }

    private void refused(String action, File folder, String resources, String upgrade, String title, String text)
        throws Exception {
        finish(action, folder, resources, upgrade);
        List<String> seen = dialogs();
        // Exactly one dialog per refusal; on failure the list itself is printed.
        assertEquals(seen.toString(), 1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith(title + ": ") && seen.get(0).contains(text));
        // A frame that is still displayable shows the launch did not go ahead.
        assertTrue(gui.getFrame().isDisplayable());
    }

    @Test
    public void openOrUpgradeWithParametersTheVersionDoesNotTakeAsksFirst() throws Exception {
        open();
        File folder = app("1.4.0");
        // "No" declines the warning, so both calls below end as refusals.
        BootstrapFixture.answer = "No";
        // The folder's resources 1.4.0 point to the 1.4 wizard, which warns that it will ignore a
        // -DresourcesVersion given for opening.
        refused("OPEN_APPLICATION", folder, "1.5.0", null, "Warning", "wizard v1.4.x\nand they will be ignored in "
            + "the application opening:\n     -DresourcesVersion\n");
        refused("UPGRADE_APPLICATION", folder, null, "1.4.1", "Warning", "wizard v1.4.x\nand they will be ignored in "
            + "the application upgrade:\n     -DupgradeResourcesVersion\n");
        // "Yes" confirms the same warning: one dialog, then 1.4.2 starts with the upgrade version
        // passed through.
        BootstrapFixture.answer = "Yes";
        finish("UPGRADE_APPLICATION", folder, null, "1.4.1");
        assertEquals(1, dialogs().size());
        assertLaunched(folder, "UPGRADE_APPLICATION", "sample-component-1.4.2.jar", "upgradeResourcesVersion",
            "1.4.1");
    }

    @Test(expected = ComponentNotFoundException.class)
    public void aVersionWithoutPanelFileIsNotInTheActionMap() throws Exception {
        // 1.3.0 is not installed here, and the action check must throw ComponentNotFoundException.
        ComponentActionMap.getInstance().checkComponentAction(ID + ":1.3.0", "OPEN_APPLICATION", Map.of());
    }
}
