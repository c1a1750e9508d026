/*
 * Serialises a DOM document to a file through an identity Transformer with indentation, creating
 * missing parent folders first. Failures while opening or writing are logged at SEVERE and not
 * rethrown, so the caller gets no error.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Writes XML documents to files.
 */
public final class WriteOutputFile {

    private WriteOutputFile() {}

    /**
     * Writes the document, indented, to the file at the given path, creating its folder if needed.
     * A failure is logged.
     */
    public static void WriteXmlFile(String path, Document doc) {
        File file = new File(path);
        // The absolute form gives even a bare file name a parent, the working folder; if mkdirs
        // fails, opening the stream fails next.
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        // The stream is closed even when the transform throws, which can leave a truncated file.
        try (OutputStream out = new FileOutputStream(file)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // A processor-specific property giving an indent width of two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (Exception e) {
            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Cannot write the XML file " + path + ": " + e.getMessage());
        }
    }
}
