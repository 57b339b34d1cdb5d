package de.welvenor.rtc.api.facade;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Provides access to references, e.g. the change set links. Use this interface
 * to traverse links and find related work items.
 * 
 */
public interface IReferencesService {

    /**
     * This is the only method here that declares TeamRepositoryException, so callers must catch or
     * declare it. The other methods declare no checked exceptions.
     */
    List<IChangeSet> getChangeSets(IWorkItem workItem) throws TeamRepositoryException;

    /**
     * Links a change set handle to a work item. The return type mirrors createReference, which
     * returns the source work item, modified if necessary.
     */
    IWorkItem createChangeSetLink(IChangeSetHandle changeSetHandle, IWorkItem workItem);
    
    
    
    
    /**
     * Returns the end point of a link type that is opposite to a specific end point.
     * @param endPoint end point descriptor
     * @return opposite end point descriptor
     */
    IEndPointDescriptor getOppositeEndPointDescriptor(IEndPointDescriptor endPoint);

    /**
     * Returns the end points of a link type that are opposite to a set of specific end points.
     * @param endPoints end point descriptor array
     * @return opposite end point descriptor array
     */
    IEndPointDescriptor[] getOppositeEndPointDescriptors(IEndPointDescriptor[] endPoints);

    /**
     * Returns the source end point descriptor of a specific end point id, if the end point is the source of asymmetric link types.
     * @param endPointId end point id
     * @return source end point descripto (<code>null</code> if unknown)
     */
    IEndPointDescriptor getSourceEndPointDescriptor(String endPointId);

    /**
     * Returns the target end point descriptor of a specific end point id, if the end point is the target of asymmetric link types.
     * @param endPointId end point id
     * @return target end point descriptor (<code>null</code> if unknown)
     */
    IEndPointDescriptor getTargetEndPointDescriptor(String endPointId);

    /**
     * Tells whether an end point of link types provided by the reference registry is symmetric.
     * @param endPoint end point descriptor
     * @return whether the end point of links is symmetric
     */
    boolean isSymmetricLink(IEndPointDescriptor endPoint);

    /**
     * Tells whether an end point of link types provided by the reference registry is symmetric.
     * @param endPoint end point identifier
     * @return whether the end point of links is symmetric
     */
    boolean isSymmetricLink(String endPoint);

    /**
     * Tells whether an end point of CALM link types provided by the reference registry.
     * @param endPoint end point descriptor
     * @return whether the end point is member of a CALM link type
     */
    boolean isCalmLink(IEndPointDescriptor endPoint);

    /**
     * Tells whether an end point of CALM link types provided by the reference registry.
     * @param endPoint end point identifier
     * @return whether the end point is member of a CALM link type
     */
    boolean isCalmLink(String endPoint);

    /**
     * List all known end point descriptors of some work item.
     * @param workItem WI
     * @return end point descriptors
     */
    List<IEndPointDescriptor> getReferencedEndPoints(IWorkItem workItem);

    /**
     * List references of some work item.
     * @param workItem WI
     * @param endPointId end point identifier (<code>null</code> for all references)
     * @return references
     */
    List<IReference> getReferences(IWorkItem workItem, String endPointId);

    /**
     * List references of some work item.
     * @param workItem WI
     * @param endPoint end point (<code>null</code> for all references)
     * @return references
     */
    List<IReference> getReferences(IWorkItem workItem, IEndPointDescriptor endPoint);

    /**
     * List referenced auditables of some work item.
     * @param workItem WI
     * @param endPointId end point identifier (<code>null</code> for all references)
     * @return list of <code>IAuditable</code> objects
     */
    List<IAuditable> getReferencedAuditables(IWorkItem workItem, String endPointId);

    /**
     * List referenced auditables of some work item.
     * @param workItem WI
     * @param endPoint end point (<code>null</code> for all references)
     * @return list of <code>IAuditable</code> objects
     */
    List<IAuditable> getReferencedAuditables(IWorkItem workItem, IEndPointDescriptor endPoint);

    /**
     * List referenced work items of some work item.
     * @param workItem WI
     * @param endPointId end point (<code>null</code> for all references)
     * @return list of WIs
     */
    List<IWorkItem> getReferencedWorkItems(IWorkItem workItem, String endPointId);

    /**
     * List referenced work items of some work item.
     * @param workItem WI
     * @param endPoint end point (<code>null</code> for all references)
     * @return list of WIs
     */
    List<IWorkItem> getReferencedWorkItems(IWorkItem workItem, IEndPointDescriptor endPoint);

    /**
     * Returns the link type belonging to a link type id.
     * @param linkType id if a link type
     * @return link type (<code>null</code> if link type id is '*' or unknown)
     */
    @CheckForNull
    ILinkType getLinkType(String linkType);

    /**
     * Create a new reference between two work items. If the reference already exists, do nothing. Will not invoke any event.
     * Nota bene: Always use work items as target. This works also for symmetric link types.
     * @param source source work item (will be modified)
     * @param endPointToAdd source end point descriptor
     * @param target target work item
     * @return source WI (if necessary already modified)
     */
    IWorkItem createReference(IWorkItem source, IEndPointDescriptor endPointToAdd, IWorkItem target);

    /**
     * Create a new reference between two work items. If the reference already exists, do nothing. Will not invoke any event.
     * Nota bene: Always use work items as target. This works also for symmetric link types.
     * @param source a work item
     * @param endPointToAdd source end point identifier
     * @param target another work item
     * @return source work item (if necessary already modified)
     */
    IWorkItem createReference(IWorkItem source, String endPointToAdd, IWorkItem target);

    /**
     * Mass creating references between two work items. If a reference already exists, do nothing. Will not invoke any event.
     * Nota bene: Always use work items as target. This works also for symmetric link types.
     * @param source a work item
     * @param endPointsToAdd source end point identifiers array
     * @param target another work item
     * @return source work item (if necessary already modified)
     */
    IWorkItem createReferences(IWorkItem source, String[] endPointsToAdd, IWorkItem target);

    /**
     * Mass creating references between two work items. If a reference already exists, do nothing. Will not invoke any event.
     * Nota bene: Always use work items as target. This works also for symmetric link types.
     * @param source a work item
     * @param endPointsToAdd source end point array
     * @param target another work item
     * @return source work item (if necessary already modified)
     */
    IWorkItem createReferences(IWorkItem source, IEndPointDescriptor[] endPointsToAdd, IWorkItem target);
    
    /**
     * remove a reference between two work items by end point.
     * @param source a work item
     * @param endPoint removing end point descriptor
     * @param target another work item
     */
    void removeReference(IWorkItem source, IEndPointDescriptor endPoint, IWorkItem target);

    /**
     * remove a reference by reference.
     * @param reference reference to remove
     */
    void removeReference(IReference reference);

    
    /**
     * The end point id comes first here, and the work items after it. createReference instead
     * takes source, end point, then target. This method returns void, so no modified work item is
     * handed back, unlike createReference.
     */
    void createLink(String endPointId, IWorkItem source, IWorkItem target);
    
    
    
    
    
    /**
     * Resolves the other end of a reference as a work item. The result may be null, so check it.
     * getReferencedAuditable is the general form for targets of any auditable type.
     */
    @CheckForNull
    IWorkItem getReferencedWorkItem(final IReference endPoint);

    /**
     * Broader form returning any IAuditable, and it may also return null.
     */
    @CheckForNull
    IAuditable getReferencedAuditable(final IReference endPoint);
}
