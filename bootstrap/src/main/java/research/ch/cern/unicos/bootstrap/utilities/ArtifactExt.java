package research.ch.cern.unicos.bootstrap.utilities;

import research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact;

/**
 * A search result artifact that also tells whether it is installed in the UAB home.
 */
public class ArtifactExt extends Artifact {

    private boolean installed = false;

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
