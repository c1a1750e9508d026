/*
 * STAND-IN for the repository manager (a Nexus server) that the UAB Bootstrap queries: a small HTTP server over a
 * folder in Maven layout, answering the search service and serving the folder as the Maven repository.
 */
package cern.uab.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers /service/local/data_index?g=&a=&v=&c= from the folder (g ending in ".*" takes the subgroups) and serves the
 * folder under /repository/; a version folder's "external-resources.txt" lists the component's resources groups, one
 * "groupId [checkCompatibility]" a line.
 * Usage: java -cp target/classes cern.uab.stubs.RepositoryManagerStub &lt;folder&gt; [port (default 8081)]
 */
public class RepositoryManagerStub {

    public static final String SEARCH_PATH = "/service/local/data_index";

    public static final String REPOSITORY_PATH = "/repository/";

    private static final String RESOURCES_NS = "http://www.resources.bootstrap.unicos.cern.ch.research";

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("Usage: " + RepositoryManagerStub.class.getName() + " <folder> [port]");
            System.exit(-1);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("Repository manager stand-in on http://localhost:" + server.getAddress().getPort()
            + " (Maven repository " + REPOSITORY_PATH + ") over " + new File(args[0]).getAbsolutePath());
    }

    /**
     * Starts the server over the folder on the port (0: a free one) and returns it.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(SEARCH_PATH, exchange -> {
            String xml = search(root, query(exchange.getRequestURI().getRawQuery()));
            send(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(REPOSITORY_PATH, exchange -> {
            String path = exchange.getRequestURI().getPath().substring(REPOSITORY_PATH.length());
            Path file = root.resolve(path).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * The search results of the files matching the query: one artifact per file artifactId-version[-classifier].ext of
     * a version folder group/path/artifactId/version; the pom itself counts only for a pom-packaged project.
     */
    static String search(Path root, Map<String, String> params) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (Path file : files) {
            Path rel = root.relativize(file);
            if (rel.getNameCount() < 4) {
                continue;
            }
            String version = rel.getName(rel.getNameCount() - 2).toString();
            String artifactId = rel.getName(rel.getNameCount() - 3).toString();
            String groupId = rel.subpath(0, rel.getNameCount() - 3).toString().replace(File.separatorChar, '.');
            String name = file.getFileName().toString();
            String prefix = artifactId + "-" + version;
            int dot = name.lastIndexOf('.');
            if (!name.startsWith(prefix) || dot < prefix.length()) {
                continue;
            }
            String rest = name.substring(prefix.length(), dot);
            if (!rest.isEmpty() && !rest.startsWith("-")) {
                continue;
            }
            String classifier = rest.isEmpty() ? null : rest.substring(1);
            String extension = name.substring(dot + 1);
            String packaging = packaging(file.resolveSibling(prefix + ".pom"));
            if (extension.equals("pom") && !packaging.equals("pom") || extension.matches("sha1|md5|asc")) {
                continue;
            }
            if (!matches(params, groupId, artifactId, version, classifier)) {
                continue;
            }
            count++;
            data.append("<artifact>");
            element(data, "groupId", groupId);
            element(data, "artifactId", artifactId);
            element(data, "version", version);
            if (classifier != null) {
                element(data, "classifier", classifier);
            }
            element(data, "packaging", packaging);
            element(data, "extension", extension);
            externalResources(data, file.resolveSibling("external-resources.txt"));
            data.append("</artifact>");
        }
        // The totalCount is the number of hits, but from and count are always -1 and
        // tooManyResults is always false in this stub, which returns every hit with no paging or
        // limit, unlike Nexus, which can cut a large search result and then sets tooManyResults to
        // true.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><search-results><totalCount>" + count
            + "</totalCount><from>-1</from><count>-1</count><tooManyResults>false</tooManyResults><data>" + data
            + "</data></search-results>";
    }

    private static boolean matches(Map<String, String> params, String g, String a, String v, String c) {
        String group = params.get("g");
        if (group != null) {
            if (group.endsWith(".*")) {
                String base = group.substring(0, group.length() - 2);
                if (!g.equals(base) && !g.startsWith(base + ".")) {
                    return false;
                }
            } else if (!g.equals(group)) {
                return false;
            }
        }
        return (!params.containsKey("a") || params.get("a").equals(a))
            && (!params.containsKey("v") || params.get("v").equals(v))
            && (!params.containsKey("c") || params.get("c").equals(c));
    }

    /** The packaging that the pom names (jar when it names none or the pom is missing). */
    private static String packaging(Path pom) {
        try {
            Element project = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom.toFile())
                .getDocumentElement();
            for (Node n = project.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("packaging".equals(n.getNodeName())) {
                    return n.getTextContent().trim();
                }
            }
        } catch (Exception e) {
            // no readable pom: the Maven default
        }
        return "jar";
    }

    private static void externalResources(StringBuilder data, Path declaration) throws IOException {
        if (!Files.isRegularFile(declaration)) {
            return;
        }
        data.append("<externalResources>");
        for (String line : Files.readAllLines(declaration)) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                data.append("<externalResource xmlns=\"" + RESOURCES_NS + "\">");
                element(data, "groupId", words[0]);
                element(data, "checkCompatibility", String.valueOf(words.length > 1 && Boolean.parseBoolean(words[1])));
                data.append("</externalResource>");
            }
        }
        data.append("</externalResources>");
    }

    private static void element(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>')
            .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
            .append("</").append(name).append('>');
    }
}
