/*
 * Queries a remote repository manager's data_index search service over HTTP and turns each XML
 * reply into artifacts for the bootstrap wizard. It finds the available components, each
 * component's resources, its PDF documentation and the bootstrap versions. Every public query
 * builds a URL from the stored base and fixed group names, opens it with getInputStream, binds the
 * reply through getSearchResults and filters the returned artifacts. Pom packaging is always
 * dropped, and except for PDF documentation, snapshot versions are dropped unless the static
 * Bootstrap.snapshots flag is set. Resources come either from groups the component declares or
 * from a resources group derived from the component's own group, with ResourcesCompatibility
 * deciding which versions fit.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact;
import research.ch.cern.unicos.bootstrap.nexussearchresults.SearchResults;
import research.ch.cern.unicos.bootstrap.resources.ExternalResource;
import research.ch.cern.unicos.bootstrap.resources.ExternalResources;

public class RepositoryQuery {
	
	/**
	 * Base URL; the query path is appended to it directly, so it must not end with a slash.
	 */
	private String repositoryManager = null;
	
	/** This is the queries directory */
	private final String directory = "/service/local/data_index?";
	
	/** This is the Uab components group*/
	private final String uabComponentsGroup = "cern.uab.components";
	
	/** This is the Uab resources group*/
	private final String uabResourcesGroup = "cern.uab.resources";
	
	/** This is the Uab bootstrap group*/
	private final String uabBootstrapGroup = "cern.uab";
	
	/** This is the Uab bootstrap artifactId*/
	private final String uabBootstrapArtifactId = "uab-bootstrap";

	public RepositoryQuery(String repository){
		this.repositoryManager = repository;
	}
	
	/**
	 * Connection and read failures reach the caller as IOException; the returned stream is closed
	 * later by getSearchResults.
	 */
	private InputStream getInputStream(String url) throws MalformedURLException, IOException{
		URL query = new URL(url);
		URLConnection qc = query.openConnection();

		return qc.getInputStream();
	}
	
	public List<ArtifactExt> getUabComponents() throws MalformedURLException, IOException{
		List<ArtifactExt> uabTools = new ArrayList<ArtifactExt>();
		// The trailing .* asks for every group below the components group.
		String theUrl = repositoryManager+directory+"g="+uabComponentsGroup+".*";
		InputStream stream = getInputStream(theUrl);
		
		boolean showSnapshots = Bootstrap.snapshots;
		
		if(stream!=null){
			SearchResults searchResults = getSearchResults(stream);
			
			// null check
			if(searchResults==null){
				return uabTools;
			}
			List<Artifact> artifacts = searchResults.getData().getArtifact();
			for(Artifact artifact:artifacts){
				// A missing field on one artifact, such as a null packaging, group or version,
				// throws inside this try, and that artifact is skipped silently while the loop
				// goes on.
				try{
					// Only artifacts without a classifier count as components, so any classified
					// side artifact is dropped.
					if(artifact.getClassifier()!=null){
						continue;
					}
					if(artifact.getPackaging().equalsIgnoreCase("pom")){
						continue;
					}
					// discard artifacts whose groupId does not have the standard number of parts
					String[] splittedStr = artifact.getGroupId().split("\\.");
					// The components group has three parts, so four parts means exactly one
					// subgroup below it: components group plus .tool passes, while components
					// group plus .tool.extra has five parts and is skipped.
					if(splittedStr.length!=4){
						continue;
					}
					
					if(!showSnapshots && artifact.getVersion().contains("SNAPSHOT")){
						continue;
					}
					// The cast assumes the unmarshaller built this artifact as an ArtifactExt
					// through the ObjectFactoryExt set in getSearchResults.
					uabTools.add((ArtifactExt)artifact);
				}
				catch(NullPointerException e){}
			}
		}
		
		return uabTools;
		
	}
	
	public Set<Artifact> getUabComponentResources(Artifact uabComponent) throws MalformedURLException, IOException{
		// Declared external resources take precedence; an absent, null or empty list switches to
		// the group-based lookup.
		ExternalResources eResources = uabComponent.getExternalResources();
		if(eResources==null || 
				eResources.getExternalResource()==null ||
				eResources.getExternalResource().size()==0){
			// no external resources declared, fall back to the group id based resources
			return getComponentResourcesByGroupId(uabComponent);
		}
		return getExternalResources(uabComponent);
	}
	
	private Set<Artifact> getExternalResources(Artifact uabComponent) throws IOException{
		Set<Artifact> resources = new LinkedHashSet<Artifact>();
		InputStream stream;
		// Each declared resource names its own group, which is queried separately, and the results
		// of all groups collect in one set in first-seen order.
		List<ExternalResource> eResources = uabComponent.getExternalResources().getExternalResource();
		
		String componentVersion = uabComponent.getVersion();
		
		boolean showSnapshots = Bootstrap.snapshots;
		for(ExternalResource res:eResources){
			String groupId = res.getGroupId();
			// When this flag is false for a resource, every non-pom version that passes the
			// snapshot filter is accepted, whatever the component version.
			boolean checkCompatibility = res.isCheckCompatibility();
			
			String theUrl = repositoryManager+directory+"g="+groupId;
			
			stream = getInputStream(theUrl);
			
			if(stream!=null){
				SearchResults searchResults = getSearchResults(stream);
				
				// null check
				if(searchResults==null){
					continue;
				}
				List<Artifact> artifacts = searchResults.getData().getArtifact();
				for(Artifact artifact:artifacts){
					try{
						if(artifact.getPackaging().equalsIgnoreCase("pom")){
							continue;
						}
						if(!showSnapshots && artifact.getVersion().contains("SNAPSHOT")){
							continue;
						}
						// compatibility with the uab component is not mandatory
						if(!checkCompatibility){
							resources.add(artifact);
							continue;
						}
						if(ResourcesCompatibility.check(componentVersion, artifact.getVersion())){
							resources.add(artifact);
						}
					}
					catch(NullPointerException e){}
				}
			}
			
		}
		return resources;
	}
	
	private Set<Artifact> getComponentResourcesByGroupId(Artifact uabComponent) throws MalformedURLException, IOException{
		Set<Artifact> resources = new LinkedHashSet<Artifact>();
		
		// groupId for component resources handled by group structure
		String componentGroup = uabComponent.getGroupId();
		// Strips the components group prefix but keeps the leading dot: components group plus
		// .tool gives .tool, so the query asks for the resources group plus .tool. The component's
		// group must begin with the components group for this to name the right subgroup.
		String componentSubGroup = componentGroup.substring(uabComponentsGroup.length(), componentGroup.length());
		
		String theUrl = repositoryManager+directory+"g="+uabResourcesGroup+componentSubGroup;
		
		InputStream stream = getInputStream(theUrl);
		
		boolean showSnapshots = Bootstrap.snapshots;
		
		String componentVersion = uabComponent.getVersion();

		if(stream!=null){
			SearchResults searchResults = getSearchResults(stream);
			
			//null check
			if(searchResults==null){
				return resources;
			}
			List<Artifact> artifacts = searchResults.getData().getArtifact();
			for(Artifact artifact:artifacts){
				try{
					if(artifact.getPackaging().equalsIgnoreCase("pom")){
						continue;
					}
					if(!showSnapshots && artifact.getVersion().contains("SNAPSHOT")){
						continue;
					}
					// Keeps only the resource versions that ResourcesCompatibility accepts for
					// this component's version.
					if(ResourcesCompatibility.check(componentVersion, artifact.getVersion())){
						resources.add(artifact);
					}
				}
				catch(NullPointerException e){}
			}
		}
		return resources;
	}
	
	public Set<Artifact> getComponentPdfDocumentation(Artifact uabComponent) throws MalformedURLException, IOException{
		Set<Artifact> docs = new LinkedHashSet<Artifact>();
		
		// The query fixes the component's exact group, artifact and version and asks for
		// classifier javadoc-pdf, and only the pom filter runs on the reply.
		String theUrl = repositoryManager+directory+
						   "g="+uabComponent.getGroupId()+
						   "&a="+uabComponent.getArtifactId()+
						   "&v="+uabComponent.getVersion()+
						   "&c=javadoc-pdf";
		InputStream stream = getInputStream(theUrl);
		
		if(stream!=null){
			SearchResults searchResults = getSearchResults(stream);
			
			//null check
			if(searchResults==null){
				return docs;
			}
			List<Artifact> artifacts = searchResults.getData().getArtifact();
			for(Artifact artifact:artifacts){
				try{
					if(artifact.getPackaging().equalsIgnoreCase("pom")){
						continue;
					}
					docs.add(artifact);
				}
				catch(NullPointerException e){}
			}
		}
		return docs;
	}
	
	public List<ArtifactExt> getBootstrapArtifacts() throws MalformedURLException, IOException{
		List<ArtifactExt> bootstrapVersions = new ArrayList<ArtifactExt>();
		
		// Lists every published version of the bootstrap artifact itself, filtered below by
		// packaging and snapshot flag.
		String theUrl = repositoryManager+directory+
				   "g="+uabBootstrapGroup+
				   "&a="+uabBootstrapArtifactId;
		
		InputStream stream = getInputStream(theUrl);
		
		boolean showSnapshots = Bootstrap.snapshots;
		
		if(stream!=null){
			SearchResults searchResults = getSearchResults(stream);
			
			//null check
			if(searchResults==null){
				return bootstrapVersions;
			}
			
			List<Artifact> artifacts = searchResults.getData().getArtifact();
			for(Artifact artifact:artifacts){
				try{
					if(artifact.getPackaging().equalsIgnoreCase("pom")){
						continue;
					}
					if(!showSnapshots && artifact.getVersion().contains("SNAPSHOT")){
						continue;
					}
					bootstrapVersions.add((ArtifactExt)artifact);
				}
				catch(NullPointerException e){}
			}
			
		}
		
		return bootstrapVersions;
	}
	
	/**
	 * Returns null when binding or parsing fails, and every caller treats that as an empty result.
	 * A new JAXB context is built on each call. The stream is closed afterwards.
	 */
	private SearchResults getSearchResults(InputStream stream) {
		SearchResults results = null;
		try {
			// JAXBContext.newInstance with a string takes a context path, a colon-separated list
			// of packages holding the binding classes.
			JAXBContext jc = JAXBContext.newInstance(Bootstrap.searchResultsContextPath);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// This vendor property of the JAXB reference implementation sends object creation
			// through ObjectFactoryExt, which the ArtifactExt casts in the public queries depend
			// on.
			unmarshaller.setProperty("com.sun.xml.bind.ObjectFactory", new ObjectFactoryExt());
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// do not resolve external entities in the remote response
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support these features
			}
			// The filter sits between the SAX reader and the unmarshaller. It receives the parsed
			// events from the reader and passes them on, configured with
			// Bootstrap.searchResultsNamespaceURI.
			NamespaceFilter inFilter = new NamespaceFilter(Bootstrap.searchResultsNamespaceURI, true);
			inFilter.setParent(reader);

			InputSource is = new InputSource(stream);
			SAXSource source = new SAXSource(inFilter, is);
			results = (SearchResults) unmarshaller.unmarshal(source);
		}
		catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
		return results;
	}
}
