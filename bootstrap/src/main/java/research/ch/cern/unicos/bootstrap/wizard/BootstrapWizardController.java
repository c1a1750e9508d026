/*
 * Drives the bootstrap wizard: button commands go through actionPerformed to moveTo, which queries
 * the repository manager before it shows the installation panel and starts background work instead
 * of showing the progress panel directly. The work thread resolves each chosen component through
 * Aether into a downloads repository under the UAB home. It installs every collected artifact into
 * the home repository through the shared installSession, writes the launcher files, records the
 * component in the registry and then rebuilds the launcher panels. The update path resolves and
 * installs the newest bootstrap and writes its daemon file. Background steps touch Swing only
 * through invokeLater, and init must run before any work because it creates the repository system,
 * listener and install session.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.installation.InstallRequest;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResult;
import org.eclipse.aether.resolution.DependencyRequest;
import org.eclipse.aether.resolution.DependencyResult;
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory;
import org.eclipse.aether.spi.connector.transport.TransporterFactory;
import org.eclipse.aether.transport.file.FileTransporterFactory;
import org.eclipse.aether.transport.http.HttpTransporterFactory;
import org.eclipse.aether.util.graph.visitor.PreorderNodeListGenerator;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactExt;
import research.ch.cern.unicos.bootstrap.utilities.ComponentActionMap;
import research.ch.cern.unicos.bootstrap.utilities.ComponentLauncher;
import research.ch.cern.unicos.bootstrap.utilities.RegistryWriter;
import research.ch.cern.unicos.bootstrap.utilities.RepoSysListener;
import research.ch.cern.unicos.bootstrap.utilities.RepositoryQuery;
import research.ch.cern.unicos.bootstrap.utilities.TextAreaRepositoryListener;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ProgressPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.panels.ConnectionErrorPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.ProgressPanel;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.IWizardController;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.Select;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * Moves the wizard between its panels and does the work behind them: querying the repository
 * manager, installing components, launching them and updating the bootstrap.
 */
public class BootstrapWizardController implements IWizardController {

    /** The entry of a component jar holding its launcher panel. */
    public static final String launcherPanelEntry = "launcher-panel.xml";

    private final BootstrapWizardModel model;

    /**
     * Set in init rather than in the constructor, so it stays null until init has run.
     */
    private BootstrapWizardGUI gui;

    /**
     * Built around this controller and attached to every session that newSession creates, so
     * resolution and installation events reach the text-area listener added in init.
     */
    private RepoSysListener repoSysListener;

    /**
     * Built in init from a Maven service locator with the basic connector and the file and HTTP
     * transports, so remote repositories can be reached by file or http(s) addresses.
     */
    private RepositorySystem repositorySystem;

    /** The session installing into the home folder's repository. */
    private DefaultRepositorySystemSession installSession;

    /**
     * Throws ClassCastException unless it is given a BootstrapWizardModel.
     */
    public BootstrapWizardController(IWizardModel model) {
        this.model = (BootstrapWizardModel) model;
    }

    /**
     * Connects the controller to the wizard window and prepares the repository system.
     */
    public void init() {
        gui = (BootstrapWizardGUI) Bootstrap.getWizardManager().getWizardGUI();
        repoSysListener = new RepoSysListener(this);
        repoSysListener.add(TextAreaRepositoryListener.getInstance());
        DefaultServiceLocator locator = MavenRepositorySystemUtils.newServiceLocator();
        locator.addService(RepositoryConnectorFactory.class, BasicRepositoryConnectorFactory.class);
        locator.addService(TransporterFactory.class, FileTransporterFactory.class);
        locator.addService(TransporterFactory.class, HttpTransporterFactory.class);
        repositorySystem = locator.getService(RepositorySystem.class);
        // Must come after repositorySystem and repoSysListener, because newSession uses both to
        // build the local repository manager and to attach the listener.
        installSession = newSession(new File(Bootstrap.localRepository));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();
        // Cancel ends the JVM at once, even while a background install thread is running.
        if (BootstrapWizardGUI.CANCEL.equals(command)) {
            System.exit(0);
        }
        else if (BootstrapWizardGUI.NEXT.equals(command)) {
            // The current descriptor chooses the target; a null id, meaning no next or back panel,
            // is ignored by moveTo.
            moveTo(descriptor.getNextPanelDescriptor());
        }
        else if (BootstrapWizardGUI.BACK.equals(command)) {
            moveTo(descriptor.getBackPanelDescriptor());
        }
        else if (BootstrapWizardGUI.FINISH.equals(command)) {
            finish();
        }
    }

    /**
     * Two ids are handled specially. The installation panel is shown only after the component
     * query succeeds, and the progress panel is never switched to directly but only through
     * startWork, which may refuse when nothing is selected.
     */
    private void moveTo(String id) {
        if (id == null) {
            return;
        }
        if ("INSTALLATION_PANEL".equals(id) && !queryComponents()) {
            return;
        }
        if ("PROGRESS_PANEL".equals(id)) {
            startWork();
            return;
        }
        gui.setCurrentPanel(id);
    }

    /**
     * Asks the repository manager for its components; when it can't be reached, shows the
     * connection error panel.
     * @return true when the components are known
     */
    private boolean queryComponents() {
        try {
            // An IOException, such as an unreachable repository manager, leads to the connection
            // error panel, which shows the address and the exception text; other exceptions
            // propagate.
            model.queryUabComponents();
            return true;
        }
        catch (IOException e) {
            ConnectionErrorPanel panel = (ConnectionErrorPanel) model.getPanelDescriptor("CONNECTION_ERROR_PANEL")
                    .getPanelComponent();
            panel.setError(model.getRepositoryManagerAddress(), e.toString());
            gui.setCurrentPanel("CONNECTION_ERROR_PANEL");
            return false;
        }
    }

    /**
     * Shows the progress panel and installs the chosen components, or the bootstrap update, in the
     * background.
     */
    private void startWork() {
        // In updater mode the installation panel is not consulted: selected stays null and only
        // updateBootstrap runs.
        final boolean update = model.getBootstrapMode() == BootstrapWizardMode.BootstrapUpdater;
        final List<ArtifactExt> selected = update ? null
                : ((InstallationPanel) model.getPanelDescriptor("INSTALLATION_PANEL").getPanelComponent())
                        .getSelectedComponents();
        // The empty check happens before the progress panel is shown, so the user stays on the
        // installation panel.
        if (!update && selected.isEmpty()) {
            JOptionPane.showMessageDialog(gui.getFrame(), "Please choose a component to install.", "Install",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Clears the progress panel's next panel until setProgress, at the end of the work, sets
        // LAUNCHER_PANEL or FINISH.
        getProgressDescriptor().setNextPanelDescriptor(null);
        // Clears the log of an earlier run before new output arrives.
        TextAreaRepositoryListener.getInstance().clean();
        gui.setCurrentPanel("PROGRESS_PANEL");
        // The work runs off the event thread so the window stays responsive; it reaches Swing only
        // through invokeLater, from setProgress, incrementPercentage and install's final rebuild.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (update) {
                    updateBootstrap();
                }
                else {
                    install(selected);
                }
            }
        }, "BootstrapInstallerThread").start();
    }

    private ProgressPanelDescriptor getProgressDescriptor() {
        return (ProgressPanelDescriptor) model.getPanelDescriptor("PROGRESS_PANEL");
    }

    private ProgressPanel getProgressPanel() {
        return (ProgressPanel) getProgressDescriptor().getPanelComponent();
    }

    /**
     * Launches the component of the current panel, or closes the program.
     */
    private void finish() {
        // Component launcher panels are registered under groupId:artifactId ids (see
        // createLauncherPanels); any other current panel makes Finish simply exit.
        String panelId = model.getCurrentPanelId();
        if (!model.getComponentPanels().containsKey(panelId)) {
            System.exit(0);
        }
        // id[0] is the groupId and id[1] the artifactId; the panel id carries no version.
        String[] id = panelId.split(":");
        ComponentLauncher launcher = new ComponentLauncher(model);
        // When verify returns false, nothing further happens and the window stays open.
        if (launcher.verify(id[0], id[1])) {
            try {
                launcher.execute();
                // The window closes only after execute returns without an exception; on failure it
                // stays open and shows the error.
                gui.getFrame().dispose();
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(gui.getFrame(), "The component can't be started:\n" + e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Moves the progress bar one step.
     */
    public void incrementPercentage() {
        // Both this and setProgress go through invokeLater, so their updates reach the bar in the
        // order they were called, even from the work thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getProgressPanel().getProgressBar().setValue(getProgressPanel().getProgressBar().getValue() + 1);
            }
        });
    }

    /**
     * A negative maximum leaves the bar as it is; zero or more sets that maximum and restarts at
     * 0, so three non-pom artifacts give a bar from 0 of 3. A null nextPanel leaves no way
     * forward, and refreshButtons then updates the buttons to match.
     */
    private void setProgress(final String status, final int maximum, final String nextPanel) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getProgressPanel().setStatus(status);
                if (maximum >= 0) {
                    getProgressPanel().getProgressBar().setMaximum(maximum);
                    getProgressPanel().getProgressBar().setValue(0);
                }
                getProgressDescriptor().setNextPanelDescriptor(nextPanel);
                gui.refreshButtons();
            }
        });
    }

    /**
     * Each session gets its own local repository: the install paths resolve into <home>/downloads,
     * while installSession points at Bootstrap.localRepository; every session reports to
     * repoSysListener.
     */
    private DefaultRepositorySystemSession newSession(File localRepository) {
        DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();
        session.setLocalRepositoryManager(
                repositorySystem.newLocalRepositoryManager(session, new LocalRepository(localRepository)));
        session.setRepositoryListener(repoSysListener);
        return session;
    }

    private List<RemoteRepository> getRemoteRepositories() {
        List<RemoteRepository> repositories = new ArrayList<RemoteRepository>();
        // One remote repository, with id uab, the default layout and the address from the
        // repositories settings; it is rebuilt on each call, so it follows the model's current
        // value.
        repositories.add(new RemoteRepository.Builder("uab", "default", model.getRepositories().getMavenRepository())
                .build());
        return repositories;
    }

    /**
     * Resolves an artifact with its runtime dependencies, adding each with its pom to the
     * artifacts to install.
     * @return the dependencies resolved, the artifact first
     */
    private List<Dependency> resolve(DefaultRepositorySystemSession session, Artifact artifact,
            Map<String, Artifact> toInstall) throws Exception {
        // The root is requested with runtime scope; the null filter in the DependencyRequest keeps
        // every node of the graph.
        CollectRequest collect = new CollectRequest(new Dependency(artifact, "runtime"), getRemoteRepositories());
        DependencyResult result = repositorySystem.resolveDependencies(session, new DependencyRequest(collect, null));
        // Keys are the artifacts' toString coordinates, so an artifact reached twice, or shared by
        // a component and its resources, is stored once, and the caller's LinkedHashMap keeps the
        // order of first insertion.
        for (ArtifactResult artifactResult : result.getArtifactResults()) {
            Artifact resolved = artifactResult.getArtifact();
            toInstall.put(resolved.toString(), resolved);
            // The pom of each resolved artifact is resolved as well, so g:a:jar:1.0 also brings
            // g:a:pom:1.0 into the home repository.
            Artifact pom = new DefaultArtifact(resolved.getGroupId(), resolved.getArtifactId(), "pom", resolved.getVersion());
            toInstall.put(pom.toString(), repositorySystem.resolveArtifact(session,
                    new ArtifactRequest(pom, getRemoteRepositories(), null)).getArtifact());
        }
        // A pre-order walk puts the root first; writeLauncherFiles relies on this to find the
        // Main-Class jar, and updateBootstrap passes the list on unchanged.
        PreorderNodeListGenerator nodes = new PreorderNodeListGenerator();
        result.getRoot().accept(nodes);
        // The true argument also keeps nodes whose artifact was not resolved.
        return nodes.getDependencies(true);
    }

    /**
     * Installs the artifacts into the home folder's repository.
     */
    private void installArtifacts(Map<String, Artifact> toInstall) throws Exception {
        // count skips poms, so the bar's maximum counts only the other artifacts: 4 jars with
        // their 4 poms give a maximum of 4.
        int count = 0;
        InstallRequest request = new InstallRequest();
        for (Artifact artifact : toInstall.values()) {
            request.addArtifact(artifact);
            if (!"pom".equals(artifact.getExtension())) {
                count++;
            }
        }
        setProgress("Installing...", count, null);
        // Everything goes in one request into the home repository through installSession,
        // whichever downloads session resolved it.
        repositorySystem.install(installSession, request);
    }

    private File getInstalledFile(Artifact artifact) {
        // A path inside the home repository, which holds the file only after installArtifacts, so
        // writeLauncherFiles must run after it.
        return new File(Bootstrap.localRepository, installSession.getLocalRepositoryManager().getPathForLocalArtifact(artifact));
    }

    /**
     * Installs each component with its dependencies, its compatible resources and its PDF
     * documentation, then records it in the registry and writes its launcher panel file and
     * launcher script.
     * @return true when every component was installed
     */
    public boolean install(List<ArtifactExt> components) {
        // A maximum of 0 shows an empty bar while resolution runs; installArtifacts later sets the
        // real maximum.
        setProgress("Resolving...", 0, null);
        // Turns false at the first failing component, but the loop goes on with the rest.
        boolean ok = true;
        for (ArtifactExt component : components) {
            try {
                // A fresh session for each component, downloading into <home>/downloads.
                DefaultRepositorySystemSession session = newSession(new File(Bootstrap.uabHome, "downloads"));
                RepositoryQuery query = model.getRepositoryQuery();
                Map<String, Artifact> toInstall = new LinkedHashMap<String, Artifact>();
                // classpath holds only the component's own dependency tree; resources and
                // documents added later go into toInstall but never onto the launcher classpath.
                List<Dependency> classpath = resolve(session, new DefaultArtifact(component.getGroupId(),
                        component.getArtifactId(), "jar", component.getVersion()), toInstall);
                UabComponent installed = new UabComponent(component.getGroupId(), component.getArtifactId(),
                        component.getVersion());
                // Each compatible resource is resolved with its dependencies and listed on the
                // registry entry by its own coordinates.
                for (research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact resource : query
                        .getUabComponentResources(component)) {
                    resolve(session, toSearchArtifact(resource), toInstall);
                    installed.getResources().add(new UabResource(resource.getGroupId(), resource.getArtifactId(),
                            resource.getVersion()));
                }
                // PDF documents are resolved one by one, without their dependencies or poms.
                for (research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact doc : query
                        .getComponentPdfDocumentation(component)) {
                    Artifact artifact = toSearchArtifact(doc);
                    toInstall.put(artifact.toString(), repositorySystem.resolveArtifact(session,
                            new ArtifactRequest(artifact, getRemoteRepositories(), null)).getArtifact());
                }
                // The artifacts must be installed before writeLauncherFiles reads the jar from the
                // home repository, and the registry is saved only after both steps succeed, so a
                // failure leaves the component unregistered and not marked installed.
                installArtifacts(toInstall);
                writeLauncherFiles(component, classpath);
                UabRegistryManager.getInstance().addUabComponent(installed);
                UabRegistryManager.getInstance().save();
                // Marks the caller's own search-result object.
                component.setInstalled(true);
            }
            catch (Exception e) {
                // The failure is logged to the text area and the next component is tried;
                // artifacts already installed for this one stay in the home repository.
                ok = false;
                TextAreaRepositoryListener.getInstance().appendErrorText("Failed to install " + component.getGroupId()
                        + ":" + component.getArtifactId() + ":" + component.getVersion() + ": " + e.getMessage() + "\n");
            }
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean installed = ok;
        // The model and panel rebuild runs on the event thread; once any component is registered,
        // the wizard switches to launcher mode.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.resetUabComponents();
                if (!UabRegistryManager.getInstance().getUabComponents().isEmpty()) {
                    model.setBootstrapMode(BootstrapWizardMode.Launcher);
                }
                createLauncherPanels();
            }
        });
        // Queued after the rebuild above, so LAUNCHER_PANEL is offered only after its panels have
        // been registered.
        setProgress(installed ? "Installation finished." : "Installation failed: see the log.", -1, "LAUNCHER_PANEL");
        return installed;
    }

    private Artifact toSearchArtifact(research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact artifact) {
        // A search result without an extension is treated as a jar.
        String extension = artifact.getExtension() != null ? artifact.getExtension() : "jar";
        return new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), artifact.getClassifier(), extension,
                artifact.getVersion());
    }

    /**
     * Copies the launcher panel file out of the installed component jar and writes the launcher
     * script that runs the jar's Main-Class on the installed classpath with UAB_PARAMS as JVM
     * options.
     */
    private void writeLauncherFiles(ArtifactExt component, List<Dependency> classpath) throws IOException {
        String name = component.getArtifactId() + "-" + component.getVersion();
        StringBuilder path = new StringBuilder();
        // Paths are joined with the platform separator in resolve's pre-order, root first, for
        // example a.jar:b.jar on Unix or a.jar;b.jar on Windows.
        for (Dependency dependency : classpath) {
            if (path.length() > 0) {
                path.append(File.pathSeparator);
            }
            path.append(getInstalledFile(dependency.getArtifact()).getAbsolutePath());
        }
        String mainClass;
        // classpath.get(0) is the component's own jar, because resolve returns the root first.
        try (JarFile jar = new JarFile(getInstalledFile(classpath.get(0).getArtifact()))) {
            mainClass = jar.getManifest().getMainAttributes().getValue("Main-Class");
            ZipEntry panel = jar.getEntry(launcherPanelEntry);
            // A jar without the launcher panel entry gets no panel file, so loadPanelFile later
            // returns null and createLauncherPanels skips that version.
            if (panel != null) {
                File panelFile = ComponentActionMap.getPanelFile(component.getArtifactId(), component.getVersion());
                // Creates the panel folder the first time a panel is installed.
                panelFile.getParentFile().mkdirs();
                try (InputStream in = jar.getInputStream(panel)) {
                    Files.copy(in, panelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The script starts the same Java installation that runs the bootstrap.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Named artifactId-version.bat in the home repository, with that name on every platform.
        File script = new File(Bootstrap.localRepository, name + ".bat");
        try (Writer writer = new FileWriter(script)) {
            // A backslash separator is taken as Windows and produces a batch file where cmd
            // expands %UAB_PARAMS%; otherwise a sh script is written, whose eval splits
            // $UAB_PARAMS into separate options.
            if (File.separatorChar == '\\') {
                writer.write("@echo off\r\n\"" + java + "\" %UAB_PARAMS% -cp \"" + path + "\" " + mainClass + "\r\n");
            }
            else {
                writer.write("#!/bin/sh\neval \"exec '" + java + "' $UAB_PARAMS -cp '" + path + "' " + mainClass + "\"\n");
            }
        }
        // The executable bit matters only for the sh form; its result is not checked.
        script.setExecutable(true);
    }

    /**
     * Installs the newest bootstrap with its dependencies and writes the daemon file that starts
     * it, two folders below the home folder.
     * @return true when the update was installed
     */
    public boolean updateBootstrap() {
        // Shows an empty bar while the new bootstrap is resolved.
        setProgress("Resolving...", 0, null);
        ArtifactExt update = model.getBootstrapUpdate();
        try {
            Map<String, Artifact> toInstall = new LinkedHashMap<String, Artifact>();
            List<Dependency> dependencies = resolve(newSession(new File(Bootstrap.uabHome, "downloads")),
                    new DefaultArtifact(update.getGroupId(), update.getArtifactId(), "jar", update.getVersion()), toInstall);
            installArtifacts(toInstall);
            // <home>/bin/bootstrap/bootstrap.xml, two folders below the home.
            File daemonFile = new File(Bootstrap.uabHome, "bin" + File.separator + "bootstrap" + File.separator + "bootstrap.xml");
            RegistryWriter writer = new RegistryWriter();
            // The whole pre-order list, with the new bootstrap jar first, goes into the daemon
            // file.
            writer.addBootstrapDependencies(dependencies);
            writer.generateBootstrapDependenciesFile(daemonFile.getAbsolutePath());
            // With FINISH as the next panel, the only way on from here is to finish.
            setProgress("The UAB Bootstrap v" + update.getVersion() + " is installed. Please restart the bootstrap.", -1,
                    WizardPanelDescriptor.FINISH);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(gui.getFrame(), "The UAB Bootstrap v" + update.getVersion()
                            + " is installed.\nPlease restart the bootstrap.", "Bootstrap updated",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
            return true;
        }
        catch (Exception e) {
            // Any failure, whether in resolution, installation or writing the file, ends here, and
            // FINISH is still offered.
            TextAreaRepositoryListener.getInstance().appendErrorText("Failed to update the bootstrap: " + e.getMessage() + "\n");
            setProgress("The update failed: see the log.", -1, WizardPanelDescriptor.FINISH);
            return false;
        }
    }

    /**
     * Builds and registers the launcher panel of each installed component, from the launcher
     * panel file of its newest installed version; its resource selects offer the component's
     * installed resources.
     */
    @SuppressWarnings("unchecked")
    public void createLauncherPanels() {
        // The TreeSet removes the repeated ids of several installed versions and orders the panels
        // by groupId:artifactId.
        Set<String> ids = new TreeSet<String>();
        for (UabComponent component : UabRegistryManager.getInstance().getUabComponents()) {
            ids.add(component.getGroupId() + ":" + component.getArtifactId());
        }
        for (String id : ids) {
            String[] gav = id.split(":");
            List<UabComponent> versions = UabRegistryManager.getInstance().getUabComponents(gav[0], gav[1]);
            // The last entry of the registry list is taken as the newest version, so the panel
            // file is read from that version.
            UabComponent newest = versions.get(versions.size() - 1);
            try {
                DefaultListableBeanFactory factory = ComponentActionMap.loadPanelFile(gav[1], newest.getVersion());
                if (factory == null) {
                    // A version without a launcher panel file gets no panel; the other components
                    // still get theirs.
                    continue;
                }
                List<Component> components = factory.getBean("components", List.class);
                Map<String, Set<String>> actions = factory.getBean("actions", Map.class);

                // Resource versions of all installed versions are merged, deduplicated and sorted
                // in Maven version order, so 1.10.0 follows 1.9.0 rather than coming before it.
                Set<DefaultArtifactVersion> resources = new TreeSet<DefaultArtifactVersion>();
                StringBuilder text = new StringBuilder();
                for (UabComponent version : versions) {
                    // Builds the installed-versions text, for example 1.0.0, 1.1.0, for the panel
                    // label.
                    text.append(text.length() == 0 ? "" : ", ").append(version.getVersion());
                    for (UabResource resource : version.getResources()) {
                        resources.add(new DefaultArtifactVersion(resource.getVersion()));
                    }
                }
                List<String> options = new ArrayList<String>();
                for (DefaultArtifactVersion resource : resources) {
                    options.add(resource.toString());
                }
                // Every Select receives the same list of resource versions.
                for (Component component : components) {
                    if (component instanceof Select) {
                        ((Select) component).setOptionList(options);
                    }
                }
                WizardPanel panel = new WizardPanel();
                panel.setWizardComponents(components);
                // Registered under groupId:artifactId, the id that finish splits; Next always
                // leads to FINISH and Back to LAUNCHER_PANEL.
                gui.registerWizardPanel(id, new WizardPanelDescriptor(panel) {
                    @Override
                    public String getNextPanelDescriptor() {
                        return FINISH;
                    }

                    @Override
                    public String getBackPanelDescriptor() {
                        return "LAUNCHER_PANEL";
                    }
                });
                // The label reads, for example, comp  (group)  installed: 1.0, 1.1, and the
                // panel's action map is stored with it in the model.
                model.addComponentPanel(id, gav[1] + "  (" + gav[0] + ")  installed: " + text, actions);
            }
            catch (Exception e) {
                // A failing component panel only prints its stack trace, so one bad panel file
                // does not stop the others.
                e.printStackTrace();
            }
        }
    }
}
