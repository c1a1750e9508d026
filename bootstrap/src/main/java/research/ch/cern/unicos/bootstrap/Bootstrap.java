package research.ch.cern.unicos.bootstrap;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardController;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ConnectionErrorPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.InstallationPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.IntroductionPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.LauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ProgressPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.panels.ConnectionErrorPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.IntroductionPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.ProgressPanel;
import research.ch.cern.unicos.gui.SplashScreen;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/**
 * Bootstrap can be considered the main class of the whole software. It contains the main method and it is responsible 
 * also of the initialization of the Wizard and of the initial checks about the installed components.
 * 
 *
 */
public class Bootstrap extends AWizard
{
  /** The wizard GUI. */
  private static BootstrapWizardGUI     wizardGui       = null;
  
  /** The Universal Application Builder home folder. */
  public static String                  uabHome         = "";
  
  /** The local repository folder containing the component launchers. */
  public static String                  localRepository = "";
  
  /** The file containing the meta data of all the plugins. */
  public static String                  registryFileLocation = "";

  public final String                   pluginId        = "uab-bootstrap";
  
  public final String                   description     = "UAB Bootstrap";
  
  public static final String            version         = "1.2.4";

  /** If true, it allows also the installation of the snapshot versions. */
  public static boolean                 snapshots       = false;

  public static String                  componentPanelsLocation;
  
  public static String                  componentImageLocation;

  public static final String            registryContextPath            = "research.ch.cern.unicos.bootstrap.registry";

  public static final String            repositoriesContextPath        = "research.ch.cern.unicos.bootstrap.repositories";

  public static final String            searchResultsContextPath       = "research.ch.cern.unicos.bootstrap.nexussearchresults";
  
  public static final String            resourcesContextPath           = "research.ch.cern.unicos.bootstrap.resources";

  public static final String            searchResultsNamespaceURI      = "http://www.nexussearchresults.bootstrap.unicos.cern.ch.research";

  public static final String            registryNamespaceURI           = "http://www.registry.bootstrap.unicos.cern.ch.research";

  public static final String            resourcesNamespaceURI          = "http://www.resources.bootstrap.unicos.cern.ch.research";

  private final String                  uabStatsPage                   = "https://uab-stats.example/uab-stats/default.htm?";
    
  /** The interface IRegistryManager provides methods to access the data of the installed components. */
  private IRegistryManager               registryManager;
  
  private BootstrapWizardModel model;
  
  /**
   * Instantiates a new bootstrap.
   *
   * @param home the UAB home folder
   */
  public Bootstrap(String home)
  {
    try
    {
      // initialize properties
      uabHome              = home;
      localRepository      = home + File.separator + "repository";
      registryFileLocation = home + File.separator + "UABRegistry.xml";      
      componentPanelsLocation = home + File.separator + "panels";      
      componentImageLocation = home + File.separator + "icons";            
      // The registry path is published as a system property before the registry manager is first
      // obtained further down; keep this order.
      System.setProperty("registryLocation", registryFileLocation);  
      
      // Sets the Swing pluggable look and feel to the system's look-and-feel
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

      // display the splash screen
      SplashScreen.getSplashScreen().setText("Example Lab @ UNICOS Application Builder: Bootstrap v. " + version);
      SplashScreen.getSplashScreen().run();
      SplashScreen.getSplashScreen().setVisible(true);
      SplashScreen.setProgress(0);
      
      // Disable java logger
      LogManager.getLogManager().reset();
      // After the reset, the global logger is also switched off, so nothing from java.util.logging
      // is printed.
      Logger globalLogger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
      globalLogger.setLevel(Level.OFF);
      
      // Must be assigned before initializeWizard(), because areComponentsInstalled() reads it when
      // choosing the first panel.
      registryManager = UabRegistryManager.getInstance();

      // create and register the wizard panels
      initializeWizard();      
      
      // log http request for usage statistics
      logUabUsage();
 
      // The dialog is shown only once every panel is registered and the starting panel has been
      // chosen.
      wizardGui.showDialog();      
    }
    catch (Exception e)
    {
      // A setup failure closes the splash screen and is shown to the user; the wizard dialog does
      // not appear.
      e.printStackTrace();      
      SplashScreen.setProgress(100);
      JOptionPane.showMessageDialog(null, "The UAB Bootstrap could not start:\n" + e, "Error",
        JOptionPane.ERROR_MESSAGE);
    }
  }  

  /**
   * Initializes the wizard.
   *
   * @throws Exception the exception
   */
  private void initializeWizard() throws Exception
  { 
    WizardPanelDescriptor wizardPanelDescriptor;
    WizardPanel panel;
    
    // The controller and the GUI share this one model instance.
    model = new BootstrapWizardModel();
    BootstrapWizardController controller = new BootstrapWizardController(model); 
    wizardGui = new BootstrapWizardGUI(model, controller);
    wizardGui.setTitle("UAB Bootstrap v" +  Bootstrap.version);
    
    // initialize the controller
    controller.init();
    
    // Set the Wizard
    WizardPanelDescriptor.setWizard(wizardGui);
    
    controller.createLauncherPanels();
    
    // Splash progress rises from 40 to 90 in steps of 10 as each panel is registered, and reaches
    // 100 once the starting panel is set.
    SplashScreen.setProgress(40);
    
    // register the wizard panels
    panel = new IntroductionPanel();
    wizardPanelDescriptor = new IntroductionPanelDescriptor(panel);
    // These key strings are the ones later passed to setCurrentPanel(), so they must match
    // exactly.
    wizardGui.registerWizardPanel("INTRODUCTION_PANEL", wizardPanelDescriptor);
    SplashScreen.setProgress(50);

    panel = new InstallationPanel();
    wizardPanelDescriptor = new InstallationPanelDescriptor(panel);
    wizardGui.registerWizardPanel("INSTALLATION_PANEL", wizardPanelDescriptor);
    SplashScreen.setProgress(60);

    panel = new LauncherPanel();
    wizardPanelDescriptor = new LauncherPanelDescriptor(panel);
    wizardGui.registerWizardPanel("LAUNCHER_PANEL", wizardPanelDescriptor);
    SplashScreen.setProgress(70);

    panel = new ConnectionErrorPanel();
    wizardPanelDescriptor = new ConnectionErrorPanelDescriptor(panel);
    wizardGui.registerWizardPanel("CONNECTION_ERROR_PANEL", wizardPanelDescriptor);
    SplashScreen.setProgress(80);

    panel = new ProgressPanel();
    wizardPanelDescriptor = new ProgressPanelDescriptor(panel);
    wizardGui.registerWizardPanel("PROGRESS_PANEL", wizardPanelDescriptor);
    SplashScreen.setProgress(90);
    
    // show a different initial panel if the bootstrap has updates
    if (model.areBootstrapUpdatesAvailable())
    {
      // Pending bootstrap updates take precedence over installed components. The launcher panel
      // opens in updater mode.
      wizardGui.getModel().setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.BootstrapUpdater);      
      wizardGui.setCurrentPanel("LAUNCHER_PANEL");
    }
    else if (areComponentsInstalled())
    {
      wizardGui.getModel().setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.Launcher);
      wizardGui.setCurrentPanel("LAUNCHER_PANEL");
    }
    else
    {
      // With nothing installed, the wizard starts on the introduction panel in installer mode.
      wizardGui.getModel().setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.Installer);
      wizardGui.setCurrentPanel("INTRODUCTION_PANEL");
    }
    SplashScreen.setProgress(100);
  }    

  /**
   * Searches for installed components in the plugin registry file.
   *
   * @return true, if UAB components are installed
   */
  private boolean areComponentsInstalled()
  {
    List<UabComponent> installedComponents = registryManager.getUabComponents();
    
    // A null list and an empty list both count as nothing installed.
    if (installedComponents != null && installedComponents.size()>0)
    {
      return true;
    }
    return false;
  }

  /**
   * Log UAB Bootstrap usage logging an http request to the statistics web page.
   */
  private void logUabUsage()
  {
    try
    {
      String user = System.getProperty("user.name");
      // The query carries the user.name property and the bootstrap version.
      URL url = new URL(uabStatsPage + "user=" + user + "&version=" + version);

      // HtmlUnit fetches the page emulating Firefox 17, and the window is closed afterwards. An
      // IOException or an error status is ignored, so a failed request does not stop startup.
      WebClient webClient = new WebClient(BrowserVersion.FIREFOX_17);
      try
      {
        webClient.getPage(url);
      }
      finally
      {
        webClient.closeAllWindows();
      }
    }
    catch (IOException | FailingHttpStatusCodeException e)
    {
    }
  }  

  /**
   * The main method of the program.
   *
   * @param args the arguments (the home folder, from '-UABHome=<uabHome>', and optionally '-snapshot' or '-s')
   */
  public static void main(String[] args)
  {
    try
    {
      String uabHome = "";
      for (String argument : args)
      {
        if (argument.startsWith("-"))
        {
          if (argument.contains("="))
          {
            String key = argument.substring(1, argument.indexOf("="));
            String value = argument.substring(argument.indexOf("=") + 1);
            if (key.equalsIgnoreCase("UABHome"))
            {
              uabHome = value;
            }
          }
          else if (argument.equalsIgnoreCase("-snapshot") || argument.equals("-s"))
          {
            // "-snapshot" is accepted in any case, but "-s" only in lower case.
            snapshots = true;
          }
        }
      }

      if (uabHome.equals(""))
      {
        System.out.println("Usage: ");
        System.out.println("\t " + Bootstrap.class.getName() + " -UABHome=\"<UABHome>\"");
        // A missing home folder prints the usage and exits with -1 before any GUI is created.
        System.exit(-1);
      }

      new Bootstrap(uabHome);
    }
    catch (Exception exception)
    {
      // Only the message is printed, not the stack trace.
      System.out.println("Exception: " + exception.getMessage());
    }
  }  

  @Override
  public IWizardGUI getWizardGUI()
  {
    return wizardGui;
  }
  
  public IWizardModel getWizardModel()
  {
    return model;
  }

  @Override
  public String getId()
  {
    return pluginId;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public String getVersionId()
  {
    return version;
  }

  /**
   * Nothing to do here; the bootstrap is fully started by its constructor.
   */
  @Override
  public void start()
  {
  }
}
