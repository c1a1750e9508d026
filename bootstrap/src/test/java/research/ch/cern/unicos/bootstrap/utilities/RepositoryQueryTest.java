/*
 * Tests the filters that RepositoryQuery applies to the repository manager stub's search answers.
 * Before any test runs, a small Maven-layout folder is built once in a class-level temporary
 * folder, the stub is started over it on a free port, and one RepositoryQuery is pointed at it.
 * All tests share that query. The tests compare the artifactId:version[:classifier] lists returned
 * for components, component resources, PDF documentation and bootstrap artifacts. The static
 * Bootstrap.snapshots flag controls whether SNAPSHOT versions are included; some tests switch it
 * on, and it is reset after each test.
 */
package research.ch.cern.unicos.bootstrap.utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import cern.uab.stubs.RepositoryManagerStub;
import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.nexussearchresults.Artifact;

/**
 * RepositoryQuery's filters on the answers of the repository manager stand-in over a small Maven folder.
 */
public class RepositoryQueryTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer server;

    private static RepositoryQuery query;

    @BeforeClass
    public static void startRepositoryManager() throws IOException {
        // The expected lists show what the component query leaves out: the javadoc-pdf classifier,
        // the pom-packaged parent, top (which sits directly in cern.uab.components), and deep (two
        // subgroups down).
        put("cern.uab.components.tool", "tool", "1.4.2", ".jar", "");
        put("cern.uab.components.tool", "tool", "1.4.2", "-javadoc-pdf.pdf", "");
        put("cern.uab.components.tool", "tool", "1.5.0", ".jar", "");
        put("cern.uab.components.tool", "tool", "1.6.0-SNAPSHOT", ".jar", "");
        put("cern.uab.components.tool", "parent", "1.0", ".pom", "<project><packaging>pom</packaging></project>");
        put("cern.uab.components", "top", "1.0", ".jar", "");
        put("cern.uab.components.tool.deep", "deep", "1.0", ".jar", "");
        // For component 1.4.2 only 1.4.0 and 1.4.1 are expected. The 1.40.0 version shows that
        // matching is not a string prefix test on "1.4". The SNAPSHOT version appears only when
        // snapshots are on.
        for (String version : new String[] {"1.4.0", "1.4.1", "1.40.0", "1.5.0", "1.4.3-SNAPSHOT"}) {
            put("cern.uab.resources.tool", "res", version, ".jar", "");
        }
        // A pom-packaged resources artifact, left out of every expected resources list.
        put("cern.uab.resources.tool", "res", "1.4.9", ".pom", "<project><packaging>pom</packaging></project>");
        // This must come after the put of tool 1.5.0, which creates the version folder, because
        // Files.write does not create parent folders.
        File declaration = new File(folder.getRoot(), "cern/uab/components/tool/tool/1.5.0/external-resources.txt");
        // The first line has no flag, so the stub reports checkCompatibility false and every
        // version of s is expected. The true flag on cern.uab.checked keeps only c:1.5.1 for
        // component 1.5.0.
        Files.write(declaration.toPath(), "cern.uab.shared\ncern.uab.checked true\n".getBytes(StandardCharsets.UTF_8));
        put("cern.uab.shared", "s", "1.0", ".jar", "");
        put("cern.uab.shared", "s", "2.0", ".jar", "");
        put("cern.uab.checked", "c", "1.4.1", ".jar", "");
        put("cern.uab.checked", "c", "1.5.1", ".jar", "");
        // Only uab-bootstrap is expected from getBootstrapArtifacts; the lib artifact in the same
        // group is not.
        put("cern.uab", "uab-bootstrap", "1.3.0", ".jar", "");
        put("cern.uab", "uab-bootstrap-lib", "1.0", ".jar", "");

        server = RepositoryManagerStub.start(folder.getRoot(), 0);
        query = new RepositoryQuery("http://localhost:" + server.getAddress().getPort());
    }

    private static void put(String groupId, String artifactId, String version, String suffix, String content)
        throws IOException {
        // Dots in the groupId become folders, as in Maven layout; the stub turns the path back
        // into the dotted groupId.
        File dir = new File(folder.getRoot(), groupId.replace('.', '/') + "/" + artifactId + "/" + version);
        dir.mkdirs();
        // A suffix such as "-javadoc-pdf.pdf" yields the stub's classifier javadoc-pdf and
        // extension pdf, while ".jar" yields no classifier.
        Files.write(new File(dir, artifactId + "-" + version + suffix).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopRepositoryManager() {
        server.stop(0);
    }

    @After
    public void resetSnapshots() {
        // JUnit does not fix the test order, so a test that turns snapshots on must not leave it
        // set for the next one.
        Bootstrap.snapshots = false;
    }

    private static List<String> ids(Collection<? extends Artifact> artifacts) {
        List<String> ids = new ArrayList<String>();
        for (Artifact artifact : artifacts) {
            ids.add(artifact.getArtifactId() + ":" + artifact.getVersion()
                + (artifact.getClassifier() == null ? "" : ":" + artifact.getClassifier()));
        }
        return ids;
    }

    private static ArtifactExt component(String version) throws IOException {
        // Looks the version up among the components the query returns, so with snapshots off only
        // released versions can be found. A missing one fails the test with its version named.
        for (ArtifactExt artifact : query.getUabComponents()) {
            if (artifact.getVersion().equals(version)) {
                return artifact;
            }
        }
        throw new AssertionError("no component " + version);
    }

    @Test
    public void componentsAreTheMainArtifactsOfTheComponentSubgroups() throws IOException {
        assertEquals(List.of("tool:1.4.2", "tool:1.5.0"), ids(query.getUabComponents()));
        Bootstrap.snapshots = true;
        assertEquals(List.of("tool:1.4.2", "tool:1.5.0", "tool:1.6.0-SNAPSHOT"), ids(query.getUabComponents()));
    }

    @Test
    public void groupResourcesAreTheCompatibleReleasesOfTheMatchingSubgroup() throws IOException {
        assertEquals(List.of("res:1.4.0", "res:1.4.1"), ids(query.getUabComponentResources(component("1.4.2"))));
        Bootstrap.snapshots = true;
        assertEquals(List.of("res:1.4.0", "res:1.4.1", "res:1.4.3-SNAPSHOT"),
            ids(query.getUabComponentResources(component("1.4.2"))));
    }

    @Test
    public void declaredResourcesReplaceTheGroupResources() throws IOException {
        // No res versions appear: the declaration of 1.5.0 takes the place of the matching
        // resources subgroup.
        assertEquals(List.of("s:1.0", "s:2.0", "c:1.5.1"), ids(query.getUabComponentResources(component("1.5.0"))));
    }

    @Test
    public void documentationAndBootstrapVersionsAreFound() throws IOException {
        assertEquals(List.of("tool:1.4.2:javadoc-pdf"), ids(query.getComponentPdfDocumentation(component("1.4.2"))));
        // Version 1.5.0 has no javadoc-pdf file, so the list is empty.
        assertEquals(List.of(), ids(query.getComponentPdfDocumentation(component("1.5.0"))));
        assertEquals(List.of("uab-bootstrap:1.3.0"), ids(query.getBootstrapArtifacts()));
    }
}
