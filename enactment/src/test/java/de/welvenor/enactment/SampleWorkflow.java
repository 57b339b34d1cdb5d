/*
 * Test helper that reads the sample workflow file through Workflow.read, so callers get a fully
 * resolved model. It also names three element ids from that file that the tests look up.
 */
package de.welvenor.enactment;

import de.welvenor.enactment.workflow.model.Workflow;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

/** The sample workflow shipped with the host stand-in, and its ids. */
public final class SampleWorkflow {

    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    public static final Path PATH = Paths.get("../stubs/src/main/resources/hoststub/sample-workflow.xml");

    public static final UUID ACTIVITY = UUID.fromString("5b6eaf93-5601-40b2-a283-5b1dc6160dab");
    public static final UUID TASK = UUID.fromString("5c3405b3-939f-4b46-a0bb-3bf031fa5e8d");
    public static final UUID ACTIVATOR = UUID.fromString("9c6d24a9-4852-4bad-9277-0ff37f1bd2bc");

    private SampleWorkflow() {
    }

    public static Workflow read() throws Exception {
        try (InputStream in = Files.newInputStream(PATH)) {
            return Workflow.read(in);
        }
    }
}
