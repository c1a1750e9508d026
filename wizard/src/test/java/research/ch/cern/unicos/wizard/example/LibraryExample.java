/*
 * Builds a small Swing host for the wizard library around one XML parameters file. The constructor
 * loads that file into a config mapper and registers it with the core's technical parameters and
 * with Component's shared statics, along with a classpath schema, before it builds any control. It
 * then creates and places the choosers, the select, the radio buttons, the file buttons and the
 * specs icon on one panel. main makes a throwaway application folder and builds the example, and
 * start runs the specs listener and shows the frame. The remaining overrides give the wizard its
 * identity and a model that wraps the single panel.
 */
package research.ch.cern.unicos.wizard.example;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.SpecsChangeListener;
import research.ch.cern.unicos.wizard.components.*;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * The host program's part, and no more: a wizard with a window, an application parameters file
 * with its schema, and a panel of the library's controls. Run it with
 * {@code mvn -q -pl wizard -am test-compile -Pexample}.
 */
public class LibraryExample extends AWizard implements IWizardGUI {

    final JFrame frame = new JFrame("Wizard library example");
    final WizardPanel panel = new WizardPanel();
    final XMLConfigMapper config;
    final ApplicationLocationFileChooser location;
    final FileChooser specs, output, s7Project, unityProject;
    final Select plc;
    final OpenFileButton openSpecs = new OpenFileButton();
    final DocumentationFileButton documentation = new DocumentationFileButton();
    /**
     * Uses the same plugin name as the specs listener built in the constructor, so both refer to
     * the same generation record.
     */
    final IncompatibleSpecsIcon specsIcon = new IncompatibleSpecsIcon("DemoPlugin");
    final SpecsChangeListener specsListener;

    /**
     * @param configFile the application's parameters file
     * @param prefsNode the preferences node where the choosers remember their paths
     */
    public LibraryExample(File configFile, String prefsNode) throws Exception {
        config = new XMLConfigMapper(new FileSystemResource(configFile));
        // Core parameters and every component share this one mapper, so whatever a control writes
        // is what the core reads.
        CoreManager.getITechnicalParameters().setXMLConfigMapper(config);
        Component.setConfigMapper(config);
        // Component's mapper and schema are static, so building another example replaces them for
        // every component in the JVM.
        Component.setSchema(new ClassPathResource("research/ch/cern/unicos/wizard/example/application.xsd"));

        location = new ApplicationLocationFileChooser(prefsNode);
        location.setLabel("Application folder");
        location.setRememberNumPaths(3);
        // With absolute paths off, the bound parameter gets a path relative to the application
        // folder while the field shows the full path: picking other.xml in that folder stores
        // "other.xml".
        specs = chooser(prefsNode, "Specs file", 1, "InstancesConfigurationFileName");
        specs.setSelectAbsolutePath(false);
        specs.setShowClearButton(true);
        specs.setShowOpenButton(true);
        // Passing null leaves the chooser unbound, so the output folder is kept only through its
        // remembered last path.
        output = chooser(prefsNode, "Output folder", 2, null);
        output.setSelectFolders(true);
        output.setRememberLastPath(true);
        plc = new Select();
        bind(plc, "PLC", 3, "PlcType");
        plc.setOptionList(Arrays.asList("S7", "Schneider", "Other"));
        s7Project = chooser(prefsNode, "S7 project", 4, null);
        unityProject = chooser(prefsNode, "Unity project", 5, null);
        // Maps each select option to the controls it shows: choosing "Schneider" shows the Unity
        // chooser and hides the S7 one, and "Other" has no entry and shows neither.
        Map<String, List<Component>> linked = new HashMap<String, List<Component>>();
        for (FileChooser project : Arrays.asList(s7Project, unityProject)) {
            project.setSelectAbsolutePath(false);
            // Project paths are resolved against the folder chosen in the output chooser, and a
            // file outside that folder is refused.
            project.setRootPathComponent(output);
            linked.put(project == s7Project ? "S7" : "Schneider", Collections.<Component>singletonList(project));
        }
        plc.setLinkedComponentsMap(linked);
        documentation.setLabel("Help");
        documentation.setGroupId("research.ch.cern.unicos.example");
        openSpecs.setLabel("Open specs");
        openSpecs.setWidth(120);
        openSpecs.setFilePath("specs.xml");
        // Both buttons go on row 8, documentation in column 0 and open-specs in column 1, which
        // leaves column 2 for the icon.
        for (AButton button : Arrays.<AButton>asList(documentation, openSpecs)) {
            button.setGridY(8);
            button.setGridX(button == documentation ? 0 : 1);
        }
        specsIcon.setGridX(2);
        specsIcon.setGridY(8);
        specsIcon.setLabelWidth(16);
        specsIcon.setComponentDescription("The specs file changed since the code was generated");

        panel.setWizardComponents(Arrays.<Component>asList(location, specs, output, plc, s7Project, unityProject,
                radio("New application", "NEW_APPLICATION", 6), radio("Open application", "OPEN_APPLICATION", 7),
                documentation, openSpecs, specsIcon));
        // Without this flag the error icons and red borders of invalid values are not shown.
        Component.setShowValidationResult(true);
        // The listener is only built here and is not run until start.
        specsListener = new SpecsChangeListener(config, Collections.singleton("DemoPlugin"));
        frame.add(panel);
        frame.pack();
    }

    private static FileChooser chooser(String prefsNode, String label, int row, String parameter) {
        FileChooser chooser = new FileChooser(prefsNode);
        bind(chooser, label, row, parameter);
        return chooser;
    }

    /** Places the component on a row and binds it to a general data parameter, if any. */
    private static void bind(Component component, String label, int row, String parameter) {
        component.setLabel(label);
        component.setGridY(row);
        if (parameter != null) {
            component.setXPath("/parameters/*[name='GeneralData']/*[name='" + parameter + "']");
            component.setLocationRoot("GeneralData");
            component.setLocationElement(parameter);
        }
    }

    private static RadioButton radio(String label, String action, int row) {
        RadioButton radio = new RadioButton();
        radio.setLabel(label);
        radio.setActionCommand(action);
        // Both radios share the "-Daction" key and differ only in their action command, which
        // supplies the value.
        radio.setCommandKey("-Daction");
        // Only the first radio, on row 6, starts selected.
        radio.setSelected(row == 6);
        radio.setGridX(1);
        radio.setGridY(row);
        radio.setWidth(200);
        return radio;
    }

    /** Makes an application folder: the example's parameters file and an empty specs file. */
    static File createApplication(File folder) throws Exception {
        File configFile = new File(folder, "application.xml");
        // Files.copy throws if application.xml already exists, so this only works on a folder that
        // does not yet hold one.
        Files.copy(LibraryExample.class.getResourceAsStream("application.xml"), configFile.toPath());
        new File(folder, "specs.xml").createNewFile();
        return configFile;
    }

    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("wizard-example").toFile();
        LibraryExample example = new LibraryExample(createApplication(folder), "research/uab-wizard-example");
        example.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        example.start();
    }

    @Override
    public void start() {
        // The listener runs before the frame appears, and visibility is set on the event dispatch
        // thread as Swing requires.
        specsListener.run();
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
    }

    @Override
    public JFrame getFrame() {
        return frame;
    }

    @Override
    public IWizardGUI getWizardGUI() {
        return this;
    }

    @Override
    public IWizardModel getWizardModel() {
        // The descriptor is built once per call, and the returned model hands back that same
        // instance each time.
        WizardPanelDescriptor descriptor = new WizardPanelDescriptor(panel);
        return () -> descriptor;
    }

    @Override
    public String getId() {
        return "research.example.wizard";
    }

    @Override
    public String getDescription() {
        return "Wizard library example";
    }

    @Override
    public String getVersionId() {
        return "1.0.0";
    }
}
