package research.ch.cern.unicos.bootstrap.wizard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.xml.bind.JAXBContext;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.repositories.Repositories;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactExt;
import research.ch.cern.unicos.bootstrap.utilities.RepositoryQuery;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.FileChooser;
import research.ch.cern.unicos.wizard.components.RadioButton;
import research.ch.cern.unicos.wizard.components.Select;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * The state of the bootstrap wizard: its mode, its panels, the repository manager it talks to and
 * the components it knows.
 */
public class BootstrapWizardModel implements IWizardModel {

    public enum BootstrapWizardMode {
        Installer, Launcher, BootstrapUpdater
    }

    /** The settings file of the home folder naming the repository manager. */
    public static final String settingsFileName = "repositories.xml";

    private BootstrapWizardMode bootstrapMode = BootstrapWizardMode.Installer;

    private final Map<String, WizardPanelDescriptor> panels = new HashMap<String, WizardPanelDescriptor>();

    private String currentPanelId;

    /** The actions of each component launcher panel: panel id -> action -> command keys. */
    private final Map<String, Map<String, Set<String>>> panelActions = new HashMap<String, Map<String, Set<String>>>();

    /** The component launcher panels: panel id -> text naming the component. */
    private final Map<String, String> componentPanels = new LinkedHashMap<String, String>();

    private Repositories repositories;

    private RepositoryQuery repositoryQuery;

    private List<ArtifactExt> uabComponents;

    private ArtifactExt bootstrapUpdate;

    public BootstrapWizardModel() {
        try {
            File settings = new File(Bootstrap.uabHome, settingsFileName);
            repositories = (Repositories) JAXBContext.newInstance(Bootstrap.repositoriesContextPath)
                    .createUnmarshaller().unmarshal(settings);
            repositoryQuery = new RepositoryQuery(repositories.getRepositoryManager());
        }
        catch (Exception e) {
            repositories = null;
        }
    }

    public BootstrapWizardMode getBootstrapMode() {
        return bootstrapMode;
    }

    public void setBootstrapMode(BootstrapWizardMode mode) {
        bootstrapMode = mode;
    }

    /**
     * @return the repository settings, or null when the settings file can't be read
     */
    public Repositories getRepositories() {
        return repositories;
    }

    /**
     * @return the query of the repository manager, or null when the settings file can't be read
     */
    public RepositoryQuery getRepositoryQuery() {
        return repositoryQuery;
    }

    /**
     * @return the address the repository manager is asked at, or the settings file when it can't
     *         be read
     */
    public String getRepositoryManagerAddress() {
        if (repositories == null) {
            return new File(Bootstrap.uabHome, settingsFileName).getAbsolutePath();
        }
        return repositories.getRepositoryManager();
    }

    /**
     * @return true when the repository manager offers a bootstrap newer than this one
     */
    public boolean areBootstrapUpdatesAvailable() {
        if (repositoryQuery == null) {
            return false;
        }
        try {
            DefaultArtifactVersion newest = new DefaultArtifactVersion(Bootstrap.version);
            for (ArtifactExt artifact : repositoryQuery.getBootstrapArtifacts()) {
                DefaultArtifactVersion version = new DefaultArtifactVersion(artifact.getVersion());
                if (version.compareTo(newest) > 0) {
                    newest = version;
                    bootstrapUpdate = artifact;
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        return bootstrapUpdate != null;
    }

    /**
     * @return the newest bootstrap found by {@link #areBootstrapUpdatesAvailable()}
     */
    public ArtifactExt getBootstrapUpdate() {
        return bootstrapUpdate;
    }

    /**
     * Asks the repository manager for the components again.
     * @throws IOException when the settings can't be read or the repository manager doesn't answer
     */
    public List<ArtifactExt> queryUabComponents() throws IOException {
        if (repositoryQuery == null) {
            throw new IOException("The settings file can't be read: " + getRepositoryManagerAddress());
        }
        uabComponents = mergeInstalled(repositoryQuery.getUabComponents());
        return uabComponents;
    }

    /**
     * @return what the repository manager offers plus what the registry holds, installed ones
     *         flagged, oldest version first
     */
    public List<ArtifactExt> getUabComponents() {
        if (uabComponents == null) {
            try {
                queryUabComponents();
            }
            catch (IOException e) {
                uabComponents = mergeInstalled(new ArrayList<ArtifactExt>());
            }
        }
        return uabComponents;
    }

    /**
     * Forgets the components known so far, so that the next call asks again (after an install).
     */
    public void resetUabComponents() {
        uabComponents = null;
    }

    private List<ArtifactExt> mergeInstalled(List<ArtifactExt> offered) {
        List<ArtifactExt> components = new ArrayList<ArtifactExt>(offered);
        for (UabComponent installed : UabRegistryManager.getInstance().getUabComponents()) {
            ArtifactExt found = null;
            for (ArtifactExt artifact : components) {
                if (artifact.getGroupId().equals(installed.getGroupId())
                        && artifact.getArtifactId().equals(installed.getArtifactId())
                        && artifact.getVersion().equals(installed.getVersion())) {
                    found = artifact;
                }
            }
            if (found == null) {
                found = new ArtifactExt();
                found.setGroupId(installed.getGroupId());
                found.setArtifactId(installed.getArtifactId());
                found.setVersion(installed.getVersion());
                components.add(found);
            }
            found.setInstalled(true);
        }
        Collections.sort(components, (a, b) -> new DefaultArtifactVersion(a.getVersion())
                .compareTo(new DefaultArtifactVersion(b.getVersion())));
        return components;
    }

    public void registerPanel(String id, WizardPanelDescriptor descriptor) {
        panels.put(id, descriptor);
    }

    public WizardPanelDescriptor getPanelDescriptor(String id) {
        return panels.get(id);
    }

    public void setCurrentPanelId(String id) {
        currentPanelId = id;
    }

    public String getCurrentPanelId() {
        return currentPanelId;
    }

    @Override
    public WizardPanelDescriptor getCurrentPanelDescriptor() {
        return panels.get(currentPanelId);
    }

    /**
     * Records a component launcher panel and its actions.
     */
    public void addComponentPanel(String panelId, String text, Map<String, Set<String>> actions) {
        componentPanels.put(panelId, text);
        panelActions.put(panelId, actions);
    }

    /**
     * @return the component launcher panels: panel id -> text naming the component
     */
    public Map<String, String> getComponentPanels() {
        return componentPanels;
    }

    /**
     * @return the command keys the action takes on the current panel; empty for an unknown action
     */
    public Set<String> getActionParameters(String action) {
        Map<String, Set<String>> actions = panelActions.get(currentPanelId);
        if (actions == null || action == null || !actions.containsKey(action)) {
            return Collections.emptySet();
        }
        return actions.get(action);
    }

    /**
     * @return command key -> value of the current panel's components that hold one: the selected
     *         radio button's action command, the chooser's path, the select's chosen item
     */
    public Map<String, String> getCommandMap() {
        Map<String, String> commands = new LinkedHashMap<String, String>();
        WizardPanelDescriptor descriptor = getCurrentPanelDescriptor();
        if (descriptor == null) {
            return commands;
        }
        for (Component component : descriptor.getPanelComponent().getWizardComponents()) {
            if (!component.getVisible() || !component.getEnabled()) {
                continue;
            }
            if (component instanceof RadioButton) {
                RadioButton button = (RadioButton) component;
                if (button.isSelected()) {
                    commands.put(button.getCommandKey(), button.getActionCommand());
                }
            }
            else if (component instanceof FileChooser) {
                FileChooser chooser = (FileChooser) component;
                String path = chooser.getSelectedAbsolutePath();
                if (chooser.getCommandKey() != null && path != null && !path.trim().equals("")) {
                    commands.put(chooser.getCommandKey(), path);
                }
            }
            else if (component instanceof Select) {
                Select select = (Select) component;
                Object item = ((JComboBox<?>) select.getSwingComponent()).getSelectedItem();
                if (select.getCommandKey() != null && item != null && !"-".equals(item)) {
                    commands.put(select.getCommandKey(), item.toString());
                }
            }
        }
        return commands;
    }

    /**
     * @return the value of the command key on the current panel, or null
     */
    public String getCommand(String key) {
        return getCommandMap().get(key);
    }
}
