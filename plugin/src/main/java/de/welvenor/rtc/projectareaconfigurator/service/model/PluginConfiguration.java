/*
 * Holds one project area's settings: its uuid, an optional legacy workflow configuration and an
 * optional workflow with a manager built from it, and marks itself stale one minute after
 * construction.
 */
package de.welvenor.rtc.projectareaconfigurator.service.model;

import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowConfiguration;
import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.util.WorkflowManager;

import javax.annotation.CheckForNull;

public class PluginConfiguration {

    private final String projectAreaUuid;
    private final WorkflowConfiguration workflowConfiguration;    
    private final Workflow workflow;
    private final WorkflowManager workflowManager;
    private final long timeCreated;
    // lifetime in milliseconds
    private static final long MAX_LIFETIME=60000;
    
    public PluginConfiguration(String projectAreaUuid, @CheckForNull WorkflowConfiguration workflow, @CheckForNull Workflow flow) {
        if (projectAreaUuid == null || projectAreaUuid.isEmpty()) {
            throw new IllegalArgumentException("The project area uuid may not be null or empty!");
        }
        // The creation time is taken only after the uuid check passes, and isCurrent measures age
        // from it.
        timeCreated=System.currentTimeMillis();
        this.projectAreaUuid = projectAreaUuid;
        this.workflowConfiguration = workflow;
        this.workflow = flow;
        // A manager exists only when a workflow is given, so getWorkflowManager returns null
        // exactly when getWorkflow does.
        if(flow==null){
            workflowManager=null;
        }else{
            workflowManager = new WorkflowManager(flow);
        }
    }

    @CheckForNull
    public WorkflowConfiguration getLegacyWorkflow() {
        return workflowConfiguration;
    }

    public String getUuid() {
        return projectAreaUuid;
    }

    @CheckForNull
    public Workflow getWorkflow() {
        return workflow;
    }

    @CheckForNull
    public WorkflowManager getWorkflowManager() {
        return workflowManager;
    }
    
    public boolean isCurrent(){
        // Current strictly before MAX_LIFETIME passes; created at 1000, it is current at 60999 and
        // stale at 61000.
        if(timeCreated+MAX_LIFETIME>System.currentTimeMillis()){
            return true;
        }
        return false;
    }
}
