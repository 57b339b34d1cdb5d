package de.welvenor.enactment.workflow.activation;

import java.util.UUID;

/**
 * A request to run an activator: the element it runs for (may be null), the activator element,
 * and the process tool's user and title of the activation.
 */
public class ActivationQuery {

    private final UUID elementId;

    private final UUID activatorId;

    private final String username;

    private final String title;

    public ActivationQuery(UUID elementId, UUID activatorId, String username, String title) {
        this.elementId = elementId;
        this.activatorId = activatorId;
        this.username = username;
        this.title = title;
    }

    public UUID getElementId() {
        return this.elementId;
    }

    public UUID getActivatorId() {
        return this.activatorId;
    }

    public String getUsername() {
        return this.username;
    }

    public String getTitle() {
        return this.title;
    }
}
