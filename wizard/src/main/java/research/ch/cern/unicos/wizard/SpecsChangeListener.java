package research.ch.cern.unicos.wizard;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ClassParameter;
import research.ch.cern.unicos.parametershandling.ParameterList;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.components.IncompatibleSpecsIcon;

/**
 * The objective of this class is to check periodically for changes in the specifications file used for the generation of
 * source code. If any change in the specs file is detected then it concludes that the code base is not in sync with the
 * specs file currently available to it. In order to notify the user a distinctive icon is displayed to indicate that the
 * code base is not in sync with the specifications.
 */
public class SpecsChangeListener {

  /**
   * The application type appended to the plugin id when looking up the alert icon.
   */
  protected final Object wizardApplicationType;

  /**
   * Thread in the background that notifies if the specs file has been changed.
   */
  protected Thread thread = null;

  /**
   * The list of plugins for which specs changes will be checked.
   */
  protected final Set<String> plugins;

  /**
   * Constructs new listener for sensing the changes in specs.
   *
   * @param config
   *          the config mapper
   * @param plugins
   *          the plugins to be checked
   */
  public SpecsChangeListener(final XMLConfigMapper config, final Set<String> plugins) {
    wizardApplicationType = "";
    this.plugins = plugins;
  }

  /**
   * Constructs new listener for sensing the changes in specs.
   *
   * @param config
   *          the config mapper
   * @param plugins
   *          the plugins to be checked
   * @param applicationType
   *          the application type
   */
  public SpecsChangeListener(final XMLConfigMapper config, final Set<String> plugins, final Object applicationType) {
    wizardApplicationType = applicationType;
    this.plugins = plugins;
  }

  /**
   * Stops the specs listener thread.
   */
  public void stop() {

    if (thread != null) {
      // Clearing the reference makes repeated calls to stop() do nothing.
      thread.interrupt();
      thread = null;
    }
  }

  /**
   * Runs the listener on a new thread that sleeps for 10 seconds and checks if there is a change in the specs file.
   */
  public void run() {
    thread = new Thread(new Runnable() {

      public void run() {
        try {
          // Get the configuration mapper.
          XMLConfigMapper config = CoreManager.getITechnicalParameters().getXMLConfigMapper();

          // Create a map between the plugin names and the corresponding alert icon.
          Map<String, IncompatibleSpecsIcon> pluginsIconMap = new HashMap<String, IncompatibleSpecsIcon>();
          String mainClassName;

          // Find the plugins defined in the technical data.
          ParameterList pluginsList = (ParameterList) config.getNode("/parameters/*[name='TechnicalData']/*[name='PluginsList']");
          List<Object> list = pluginsList.getItems();
          for (Object pluginParameterList : list) {
            if (pluginParameterList instanceof ParameterList) {
              try {
                String pluginId = ((ParameterList) pluginParameterList).getName();
                // Only plugins given to the constructor are monitored, even if more are listed in
                // the technical data.
                if (!plugins.contains(pluginId)) {
                  continue;
                }
                // Get the plugin main class.

                ClassParameter mainClassParameter =
                    (ClassParameter) config.getNode("/parameters/*[name='TechnicalData']/*[name='PluginsList']/*[name='"
                        + pluginId + "']" + "//*[name='MainClass']");

                // A null or empty configured value falls back to the parameter's default.
                mainClassName =
                    mainClassParameter.getValue() != null && !mainClassParameter.getValue().equals("") ? mainClassParameter
                        .getValue() : mainClassParameter.getDefaultValue();
                // If the main class cannot be loaded, the ClassNotFoundException below skips this
                // plugin. It never enters the icon map and is never checked.
                Class.forName(mainClassName);

                // Prefer an icon registered under plugin id plus application type, and fall back
                // to the plain plugin id.
                IncompatibleSpecsIcon icon = IncompatibleSpecsIcon.getIncompatibleSpecsIcon(pluginId + wizardApplicationType);
                if (icon == null) {
                  icon = IncompatibleSpecsIcon.getIncompatibleSpecsIcon(pluginId);
                }
                // The icon may still be null. Such plugins stay in the map but are skipped by the
                // loop below.
                pluginsIconMap.put(pluginId, icon);
              } catch (ClassNotFoundException e) {
              }

            }
          }
          // Interrupting during sleep throws InterruptedException, which is caught silently and
          // ends the thread. An interrupt between sleeps ends the loop at this check.
          while (!Thread.currentThread().isInterrupted()) {

            // Get source code generation specifications data.
            config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
            // If there is no config mapper yet, nothing is checked this cycle, but the thread
            // still sleeps and retries.
            if (config != null) {
              String specsFileName = config.getApplicationParameter("GeneralData:InstancesConfigurationFileName");
              String specsFilePath = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
              File specsFile = new File(specsFilePath);
              // File.lastModified returns 0 for a missing or unreadable file. That epoch timestamp
              // will not match a recorded value, so the icon is shown whenever generation info
              // exists.
              long specsFileLastModified = specsFile.lastModified();

              // Convert long to calendar.
              GregorianCalendar calendar = new GregorianCalendar();
              calendar.setTimeInMillis(specsFileLastModified);

              XMLGregorianCalendar xmlCalendar = null;
              try {
                // If the factory cannot be created, the stack trace is printed and this cycle's
                // checks are skipped. The loop keeps running.
                xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                // Read the generation info parameters.
                for (String pluginId : pluginsIconMap.keySet()) {

                  // Get the specs file name and last modified date for plugin id.
                  String generationFile = config.getTechnicalParameter(pluginId + ":GenerationInfo:InstancesConfigurationFileName");
                  String lastModified = config.getTechnicalParameter(pluginId + ":GenerationInfo:InstancesLastModified");
                  IncompatibleSpecsIcon icon = pluginsIconMap.get(pluginId);

                  if (icon != null) {
                    // Without a recorded file name and timestamp, the plugin has not been
                    // generated yet, so the icon is hidden.
                    if (generationFile != null && !generationFile.equals("") && lastModified != null && !lastModified.equals("")) {

                      // The icon is shown when the current specs file name differs from the
                      // recorded one (case-insensitive) or the file's timestamp text differs from
                      // the recorded text. The comparison is on strings, so the stored value must
                      // match xmlCalendar.toString() exactly, time zone included.
                      if (!specsFileName.equalsIgnoreCase(generationFile) || !xmlCalendar.toString().equals(lastModified)) {
                        icon.setVisible(true);
                      } else {
                        icon.setVisible(false);
                      }
                    } else {
                      icon.setVisible(false);
                    }
                  }
                }
              } catch (DatatypeConfigurationException e) {
                e.printStackTrace();
              }

            }
            // Sleep for 10 seconds.
            Thread.sleep(10000);
          }
        } catch (InterruptedException e) {
        } catch (Exception e) {
          // Any other exception ends the thread, and no further checks happen until run() is
          // called again.
          UABLogger.getLogger("UABLogger").log(Level.WARNING, "SpecsChangeListener error: " + e.getMessage());
          e.printStackTrace();
        }
      }
    }, "SpecsChangeListenerThread");
    thread.start();
  }
}
