package research.ch.cern.unicos.bootstrap.utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.ConvertToString;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.RadioButton;

/**
 * The ComponentLauncher class is used to perform the runtime check of the
 * wizard parameters and to run the selected component in a separate process.
 * 
 * 
 */
@SuppressWarnings({ "restriction" })
public class ComponentLauncher
{
  /** the model. */
  private BootstrapWizardModel model;

  /** The group id of the selected UAB component. */
  private String groupId;

  /** The artifact id of the selected UAB component. */
  private String artifactId;

  /** The version id of the selected UAB component. */
  private String version;

  /** The constant string used to identify the WizardAction field. */
  public static final String actionKey    = "-Daction";

  /** The constant string used to identify the Configuration field. */
  public static final String appLocationKey = "-Dconfig";

  /** The constant string used to identify the Resources version. */
  public static final String resourcesKey   = "-DresourcesVersion";

  /** The constant string used to identify the Resources version to upgrade. */
  public static final String upgradeResourcesKey   = "-DupgradeResourcesVersion";
  
  // Wizard actions
  /**
   * The constant string used to identify the NewApplication action selected in the
   * Wizard.
   */
  private final String newApplication       = "NEW_APPLICATION";

  /**
   * The constant string used to identify the OpenApplication action selected in
   * the Wizard.
   */
  private final String openApplication      = "OPEN_APPLICATION";

  /**
   * The constant string used to identify the UpgradeApplication action selected
   * in the Wizard.
   */
  private final String upgradeApplication      = "UPGRADE_APPLICATION";

  /** The reference to the UAB Registry manager. */
  private IRegistryManager         regManager;

  /** The resources manager. */
  private IResourcesManager        resManager;

  /** The Component-Action Map. */
  private ComponentActionMap cActionMap;

  /** The application parameters. */
  private Map<String, String> params;

  /** The action parameters associated to the selected WizardAction. */
  private Map<String, String> actionParams;

  /**
   * Constructor of the class.
   * 
   * @param model
   *          the Wizard model
   */
  public ComponentLauncher(BootstrapWizardModel model)
  {
    try
    {
      this.model = model;

      // A failure here is only printed, so the managers may remain null.
      regManager = UabRegistryManager.getInstance();
      resManager = ResourcesManager.getInstance();
      cActionMap = ComponentActionMap.getInstance();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Verify the wizard parameters with the selected component.
   * 
   * @param groupId the UAB component group id
   * @param artifactId the UAB component artifact id
   * 
   * @return true if the parameters specified in the wizard are compatible with the
   *         component, otherwise it returns false
   */
  public boolean verify(String groupId, String artifactId)
  {
    // groupId and artifactId set here, together with version set by getRequiredComponentId(), are
    // what execute() later uses. verify() therefore has to run before execute().
    this.groupId = groupId;
    this.artifactId = artifactId;

    // The action comes from the "-Daction" command of the model.
    String action = model.getCommand(actionKey);

    this.params = model.getCommandMap();
    // params keeps every command, while actionParams keeps only those the action declares.
    this.actionParams = getActionParameters(action, params);

    if (newApplication.equals(action))
    {
      return verifyNewApplication();
    }
    else if (openApplication.equals(action))
    {
      try {
        return verifyOpenApplication();
      } catch (Exception e) {
        String message = "Error opening the selected application.\n" +
            "Please verify the application path."; 
        JOptionPane.showMessageDialog(Bootstrap.getWizardManager().getWizardGUI()
            .getFrame(), message, "Error",
            JOptionPane.ERROR_MESSAGE);        
        return false;
      }
    }
    else if (upgradeApplication.equals(action))
    {
      try {
        return verifyUpgradeApplication();
      } catch (Exception e) {
        String message = "Error opening the selected application.\n" +
            "Please verify the application path.\n\n" + 
            "Error message: " + e.getMessage(); 
        JOptionPane.showMessageDialog(Bootstrap.getWizardManager().getWizardGUI()
            .getFrame(), message, "Error",
            JOptionPane.ERROR_MESSAGE);        
        return false;
      }
    }
    else
    {
      // An unrecognised action, including a missing one, shows a message and yields false.
      String message = "The selected action is not recognized by the UAB Bootstrap.\nPlease update the application.";
      JOptionPane.showMessageDialog(Bootstrap.getWizardManager().getWizardGUI()
        .getFrame(), message, "Error",
        JOptionPane.INFORMATION_MESSAGE);        
    }
    return false;
  }

  /**
   * filter the parameters that can be used by the specified action.
   * 
   * @param action the WizardAction
   * @param params the application parameters
   * 
   * @return the parameters that can be used by the specified action
   */
  protected Map<String, String> getActionParameters(String action, Map<String, String> params)
  {
    // Works on a new LinkedHashMap, so the caller's map is left untouched and the insertion order
    // is kept.
    Map<String, String> filtered = new LinkedHashMap<String, String>(params);
    Set<String> actionParameters = model.getActionParameters(action);

    // Remove parameters that are in the param list but not
    // in  action parameter list
    Object[] keys = filtered.keySet().toArray();
    // The keys are copied to an array first, so removing entries while looping cannot break the
    // iteration.
    for (Object key : keys)
    {
      if (!actionParameters.contains(key.toString()))
      {
        filtered.remove(key.toString());        
      }
    }

    return filtered;
  }
  
  
  /**
   * Process the parameters to be sent to the component.
   * 
   * @return the parameters string
   */
  private String processParameters()
  {
    StringBuilder sb = new StringBuilder("");   
    
    Iterator<String> iterator = params.keySet().iterator();
    while(iterator.hasNext())
    {
      String key = iterator.next();
      String value = params.get(key);
      // Each entry becomes key="value" followed by a space. For example, -Dconfig mapped to C:\app
      // gives -Dconfig="C:\app" . All params are sent, not only actionParams.
      sb.append(key).append("=\"").append(value).append("\" ");
    }
    
    return sb.toString();
  }

  /**
   * Execute the component selected in the wizard.
   *
   * @throws Exception the exception
   */
  public void execute() throws Exception
  {
    // version is the one chosen by the last getRequiredComponentId() call during verify().
    _execute(artifactId, version, processParameters());
  }
  
  
  /**
   * Execute the specified component without parameters.
   *
   * @param artifactId the artifact id
   * @param version the version number of the component
   * 
   * @throws Exception the exception
   */
  public void execute(String artifactId, String version) throws Exception
  {
    _execute(artifactId, version, "");
  }

  /**
   * Execute the component.
   *
   * @param artifactId the artifact id
   * @param version the version number of the component
   * @param uabParams the parameters to send to the component
   * 
   * @throws Exception the exception
   */
  private void _execute(String artifactId, String version, String uabParams) throws Exception
  {
    final String file = Bootstrap.localRepository + File.separator + artifactId + "-" + version + ".bat";    

    ProcessBuilder pb = new ProcessBuilder(file);    
    // Merging stderr into stdout lets one reader drain both streams.
    pb.redirectErrorStream(true);    
    Map<String, String> environment = pb.environment();
    // Parameters reach the batch file through the UAB_PARAMS environment variable rather than its
    // command line.
    environment.put("UAB_PARAMS", uabParams);    
    final Process p = pb.start();
    // consume the process output so that the process does not block
    Thread t = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The output is read and discarded. Without this drain, the child could block once its
          // output buffer fills. The launcher never waits for the process to exit.
          ConvertToString.getString(p.getInputStream());
        }
        catch (IOException e)
        {
        }
      }
    }, "ComponentLauncherThread");

    t.start();
  }

  /**
   * Verify if the selected component with the specified resources parameters
   * supports the wizard action called "Create a New Application"
   * 
   * @return true if the component supports the wizard parameters otherwise it
   *         returns false
   */
  private boolean verifyNewApplication()
  {
    String resVersion = model.getCommand(resourcesKey);

    // NOTE: The resources version parameter is not required for the "Create a
    // New Application" wizard option
    if (resVersion == null || resVersion.equals(""))
    {
      // With no resources version, the new application is accepted without any component check;
      // the most recent installed version is the one execute() starts.
      getRequiredComponentId(null, false);
      return true;
    }

    String componentVersion = resManager.getCompatibleComponentVersion(resVersion);
    // The installed component's version must start with the version compatible with these
    // resources.
    String componentId = getRequiredComponentId(componentVersion, true);

    if (componentId == null)
    {
      componentNotInstalledError(componentVersion);
      return false;
    }

    try
    {
      boolean retValue = false;

      try
      {
        retValue = cActionMap.checkComponentAction(componentId, newApplication, actionParams);
      }
      catch (TooManyParametersException e)
      {
        // Extra parameters do not fail the check; the user's Yes/No answer decides.
        return manageTooManyParametersException(e, "application creation", componentVersion);
      }

      if (false == retValue)
      {
        // When the chosen component cannot perform the action, other components that can are
        // offered as suggestions.
        List<String> components = cActionMap.findComponentsWithAction(groupId, artifactId, newApplication,
            actionParams);

        // The model has no action or no compatible components found
        if (components.size() == 0)
        {
          JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(),
            "There aren't installed components to perform the selected action", "Wrong parameters",
            JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          String message = "It's not possible to perform the selected action \n" + "with the specified parameters. Please use one of \n" + "the following resources package version: \n\n";

          for (String componentName : components)
          {
            String[] suggestion = componentName.split(":");
            // Component ids have the form group:artifact:version. The last version segment is
            // replaced, for example "1.4.2" becomes "1.4.x".
            String version = suggestion[2];

            // Format the version string
            version = version.substring(0, version.lastIndexOf(".")) + ".x";
            message += "                          " + version + "\n";
          }

          JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(), message, "Wrong parameters",
            JOptionPane.INFORMATION_MESSAGE);
        }
      }
      return retValue;
    }
    catch (ComponentNotFoundException e)
    {
      // A component missing from the action map is treated as able to perform the action.
      return true;
    }
  }

  /**
   * Verify if the selected component supports the opening of a Resources
   * Package with the current parameters.
   * 
   * @return true, if successful
   */
  private boolean verifyOpenApplication() throws Exception
  {
    // The compatibility check is on by default. Any failure while reading the panel leaves it on.
    boolean compatibilityCheckRequired = true;

    // get the panel associated to the OpenApplication action (if exists)
    try
    {
      List<Component> panel = AWizard.getWizardManager().getWizardModel().getCurrentPanelDescriptor()
          .getPanelComponent().findComponentsByCommandKey(actionKey);

      for (Component c : panel)
      {
        if (c instanceof RadioButton)
        {
          RadioButton rb = (RadioButton) c;

          // set the panel tag to disable the compatibility check
          if (openApplication.equals(rb.getActionCommand()))
          {
            // A null tag keeps the check; otherwise only the text "true" (any case) keeps it, and
            // every other tag disables it.
            compatibilityCheckRequired = rb.getTag() == null ? true : Boolean.parseBoolean(rb.getTag().toString());
            break;
          }
        }
      }
    }
    catch (Exception exception)
    {
    }

    String appLocation = model.getCommand(appLocationKey);
    // The resources version is read from the application at the "-Dconfig" path. Failures
    // propagate to verify(), which shows the open error dialog.
    ResourcesPackageConfig resConfig = ResourcesPackageConfig.getInstance(appLocation);
    String resVersion = resConfig.getResourcesVersion();
    String componentVersion = resManager.getCompatibleComponentVersion(resVersion);
    String componentId = getRequiredComponentId(componentVersion, compatibilityCheckRequired);

    if (componentId == null)
    {
      componentNotInstalledError(componentVersion);
      return false;
    }

    try
    {
      return cActionMap.checkComponentAction(componentId, openApplication, actionParams);
    }
    catch (ComponentNotFoundException e)
    {
      return true;
    }
    catch (TooManyParametersException e)
    {
      return manageTooManyParametersException(e, "application opening", componentVersion);
    }
  }

  /**
   * Verify if the selected component supports the upgrade of a Resources
   * Package with the current parameters.
   * 
   * @return true, if successful
   * 
   * @throws Exception the exception
   */
  private boolean verifyUpgradeApplication() throws Exception
  {
    String appLocation = model.getCommand(appLocationKey);
    ResourcesPackageConfig resConfig = ResourcesPackageConfig.getInstance(appLocation);
    String resVersion = resConfig.getResourcesVersion();

    // get the list of the all installed version of the selected component
    List<UabComponent> components = regManager.getUabComponents(groupId, artifactId);

    // With no installed version of the component, the upgrade is accepted without checks.
    if (components.size() > 0)
    {      
      // The last entry of the registry list is taken as the reference component.
      String upgradeResources = getUpgradeResourcesVersion(components.get(components.size() - 1));
      DefaultArtifactVersion appResourcesVersion = new DefaultArtifactVersion(resVersion);
      DefaultArtifactVersion upgradeResourcesVersion = new DefaultArtifactVersion(upgradeResources);
      // Maven version ordering applies, so "1.10.0" is newer than "1.9.0". The upgrade is refused
      // only when the application resources are strictly newer; equal versions pass.
      int compareResult = appResourcesVersion.compareTo(upgradeResourcesVersion);
      if (compareResult > 0)
      {
        String message = "The version of the application resources is more recent\n" +
          "than the resources package selected for the upgrade.\n" +
          "The application can't be upgraded.";
        JOptionPane.showMessageDialog(Bootstrap.getWizardManager().getWizardGUI()
            .getFrame(), message, "Info", JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
      
      String componentVersion = resManager.getCompatibleComponentVersion(upgradeResources);
      String componentId = getRequiredComponentId(componentVersion, true);

      if (componentId == null)
      {
        componentNotInstalledError(componentVersion);
        return false;
      }

      try
      {
        return cActionMap.checkComponentAction(componentId, upgradeApplication, actionParams);
      }
      catch (ComponentNotFoundException e)
      {
        return true;
      }
      catch (TooManyParametersException e)
      {
        return manageTooManyParametersException(e, "application upgrade", componentVersion);
      }
    }

    return true;
  }

  /**
   * Gets the upgrade resources version.
   *
   * @param component the component
   * 
   * @return the upgrade resources version
   */
  protected String getUpgradeResourcesVersion(UabComponent component) 
  {
    // An explicit "-DupgradeResourcesVersion" wins, even when empty. Only a null value falls back
    // to the last resource recorded for the component.
    String resourcesVersion = model.getCommand(upgradeResourcesKey);
    if (resourcesVersion == null)
    {
      UabResource resource = resManager.getLastComponentResource(artifactId, component.getVersion());
      resourcesVersion = resource.getVersion();
    }    
    return resourcesVersion;
  }

  /**
   * To manages too many parameters exception. It alerts the user that specified
   * (extra) parameters will be ignored in the automatic UAB Component
   * execution.
   *  
   * @param e the exception
   * @param actionDescription the action description
   * @param componentVersion the component version
   * 
   * @return true, if successful
   */
  protected boolean manageTooManyParametersException(TooManyParametersException e, String actionDescription, String componentVersion)
  {
    String message = "The following parameters are not available in the wizard v" + componentVersion + ".x\n" + "and they will be ignored in the " + actionDescription + ":\n";

    for (String str : e.getExtraParameters())
    {
      message += "     " + str + "\n";
    }

    message += "\nDo you want to continue?";

    int retValue = JOptionPane.showConfirmDialog(AWizard.getWizardManager().getWizardGUI().getFrame(),
      message, "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

    // Only Yes continues; No or closing the dialog returns false.
    return retValue == JOptionPane.YES_OPTION;
  }

  /**
   * Get the Id of the UAB component required to perform the selected action.
   * 
   * @param version the resources version
   * @param checkCompatibility indicates if the component version has to be checked
   *          with the resources version
   * 
   * @return the component id
   */
  private String getRequiredComponentId(String version, boolean checkCompatibility)
  {
    List<ArtifactExt> availableArtifacts = model.getUabComponents();

    // Search the artifacts compatible with the specified resources
    List<ArtifactExt> compatibleArtifacts = new ArrayList<ArtifactExt>();

    for (ArtifactExt artifact : availableArtifacts)
    {
      // The artifact must be installed and have the same group and artifact id. When checking, its
      // version must start with the given one followed by no other digit, for example "1.4"
      // matches "1.4.2" but not "1.40.0".
      if (artifact.isInstalled()
        && artifact.getGroupId().equals(groupId)
        && artifact.getArtifactId().equals(artifactId)
        && (!checkCompatibility || (checkCompatibility && artifact.getVersion()
          .matches(Pattern.quote(version) + "(\\D.*)?"))))
      {
        compatibleArtifacts.add(artifact);
      }
    }

    // Get the most recent component installed
    if (compatibleArtifacts.size() > 0)
    {
      // After reversing, the last matching entry of the model's list is taken.
      Collections.reverse(compatibleArtifacts);
      ArtifactExt artifact = compatibleArtifacts.get(0);

      String id = artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + artifact.getVersion();
      // This field is what execute() later uses to build the batch file name.
      this.version = artifact.getVersion();
      return id;
    }

    // null means no installed match; every caller reports it through componentNotInstalledError().
    return null;
  }

  /**
   * Component not installed error. Shows an error message to alert the user that
   * the required UAB Component is not installed.
   * 
   * 
   * @param componentVersion the component version
   */
  private void componentNotInstalledError(String componentVersion)
  {
    String message = "The UAB component required to perform the selected\n" + "action is not installed. Please install the UAB component:\n\n" + "\t                      " + artifactId + " v" + componentVersion + ".x ";

    // Unlike the other dialogs, this one has no parent frame.
    JOptionPane.showMessageDialog(null, message, "UAB Component not installed", JOptionPane.INFORMATION_MESSAGE);
  }
}
