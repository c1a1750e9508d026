/*
 * Fans out every repository event it receives to a list of registered listeners, calling them in
 * registration order with the same event object. It also drives the wizard's progress:
 * artifactInstalling, after forwarding, asks the BootstrapWizardController to advance its
 * percentage once for each installed artifact that is not a pom. Listeners are added one at a time
 * with add and removed all at once with clear.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.aether.RepositoryEvent;
import org.eclipse.aether.RepositoryListener;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardController;

public class RepoSysListener implements RepositoryListener {
	/**
	 * Registration order is call order, and entries are kept unique by equals.
	 */
	private List<RepositoryListener> listeners = new ArrayList<RepositoryListener>();
	private BootstrapWizardController controller;
	
	public RepoSysListener( BootstrapWizardController controller){
		this.controller = controller;
	}
	/**
	 * Scans the list linearly and ignores a listener already present by equals, so registering the
	 * same one twice does not double its calls.
	 */
	public void add(RepositoryListener l) {
		for (RepositoryListener listener : listeners) {
			if (listener.equals(l)) {
				return;
			}
		}
		listeners.add(l);
	}

	/**
	 * Leaves the controller link in place; only the forwarding targets go away.
	 */
	public void clear() {
		listeners.clear();
	}

	public void artifactDeployed(RepositoryEvent event) {
		// Every forwarding method loops over the list directly. A listener that throws stops
		// delivery to those after it, and adding or clearing listeners from inside a callback can
		// raise ConcurrentModificationException.
		for (RepositoryListener l : listeners) {
			l.artifactDeployed(event);
		}
	}

	public void artifactDeploying(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactDeploying(event);
		}
	}

	public void artifactDescriptorInvalid(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactDescriptorInvalid(event);
		}
	}

	public void artifactDescriptorMissing(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactDescriptorMissing(event);
		}
	}

	public void artifactDownloaded(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactDownloaded(event);
		}
	}

	public void artifactDownloading(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactDownloading(event);
		}
	}

	public void artifactInstalled(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactInstalled(event);
		}
	}

	public void artifactInstalling(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactInstalling(event);
		}
		// Pom artifacts do not count toward progress: installing a.pom, a.jar and b.jar advances
		// the percentage twice. The count happens only after all listeners have been told.
		String extension = event.getArtifact().getExtension();
		if(!"pom".equals(extension)){
			controller.incrementPercentage();
		}
	}

	public void artifactResolved(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactResolved(event);
		}
	}

	public void artifactResolving(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.artifactResolving(event);
		}
	}

	public void metadataDeployed(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataDeployed(event);
		}
	}

	public void metadataDeploying(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataDeploying(event);
		}
	}

	public void metadataDownloaded(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataDownloaded(event);
		}
	}

	public void metadataDownloading(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataDownloading(event);
		}
	}

	public void metadataInstalled(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataInstalled(event);
		}
	}

	public void metadataInstalling(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataInstalling(event);
		}
	}

	public void metadataInvalid(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataInvalid(event);
		}
	}

	public void metadataResolved(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataResolved(event);
		}
	}

	public void metadataResolving(RepositoryEvent event) {
		for (RepositoryListener l : listeners) {
			l.metadataResolving(event);
		}
	}
}
