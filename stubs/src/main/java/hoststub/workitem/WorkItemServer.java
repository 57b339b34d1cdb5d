/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.impl.WorkItemImpl;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import hoststub.Repository;
import hoststub.links.Links;
import hoststub.process.HostOperation;
import hoststub.process.Operations;

/**
 * The work item service of the stand-in (registered as IWorkItemServer and IWorkItemCommon). Each
 * project area gets its built-in attributes and its root category "Unassigned" on first use.
 */
public final class WorkItemServer implements IWorkItemServer {

    /** The operation id of a work item save. */
    public static final String SAVE_OPERATION_ID = "com.ibm.team.workitem.operation.workItemSave";

    /** The name of the root category of every project area. */
    public static final String UNASSIGNED = "Unassigned";

    private final AuditableCommon auditableCommon = new AuditableCommon();
    private int lastWorkItemId;

    @Override
    public IAuditableCommon getAuditableCommon() {
        return auditableCommon;
    }

    @Override
    public IAuditableCommon getAuditableServer() {
        return auditableCommon;
    }

    // ---- project areas ----

    /** Creates the built-in attributes and the root category of the project area when missing. */
    public synchronized void ensureProjectArea(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        if (projectArea == null) {
            throw new TeamRepositoryException("No project area given");
        }
        if (builtInAttributes(projectArea).isEmpty()) {
            for (BuiltInAttributes.Definition definition : BuiltInAttributes.all()) {
                Repository.get().save(new AttributeImpl().init(projectArea, definition.id, definition.type,
                        definition.name, true, definition.readOnly));
            }
        }
        if (unassigned(projectArea) == null) {
            Category root = new Category();
            root.setProjectArea(projectArea);
            root.setName(UNASSIGNED);
            Repository.get().save(root);
        }
    }

    private static boolean sameItem(IItemHandle a, IItemHandle b) {
        return a != null && b != null && a.getItemId().equals(b.getItemId());
    }

    // ---- work items ----

    @Override
    public IWorkItem createWorkItem2(IWorkItemType workItemType) throws TeamRepositoryException {
        WorkItemTypeImpl type = typeOf(workItemType.getProjectArea(), workItemType.getIdentifier());
        ensureProjectArea(type.getProjectArea());
        WorkItemImpl workItem = new WorkItemImpl();
        workItem.setProjectArea(type.getProjectArea());
        workItem.setWorkItemType(type.getIdentifier());
        workItem.setState2(type.getWorkflow().getInitialState());
        workItem.setCategory(unassigned(type.getProjectArea()));
        workItem.setBuiltInValue(BuiltInAttributes.CREATION_DATE, new Timestamp(System.currentTimeMillis()));
        for (IAttributeHandle handle : type.getCustomAttributes()) {
            workItem.addCustomAttribute((IAttribute) Repository.get().fetch(handle));
        }
        return workItem;
    }

    /**
     * The profile is ignored here, so a match always comes back as the full stored item. The real
     * service loads only the properties that the profile names.
     */
    @Override
    public IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor)
            throws TeamRepositoryException {
        for (WorkItemImpl workItem : Repository.get().all(WorkItemImpl.class)) {
            if (workItem.getId() == id) {
                return workItem;
            }
        }
        return null;
    }

    @Override
    public IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String typeId, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return WorkItemStore.get().type(projectArea, typeId);
    }

    @Override
    public List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return new ArrayList<>(WorkItemStore.get().types(projectArea));
    }

    private static WorkItemTypeImpl typeOf(IProjectAreaHandle projectArea, String typeId) throws TeamRepositoryException {
        WorkItemTypeImpl type = WorkItemStore.get().type(projectArea, typeId);
        if (type == null) {
            throw new TeamRepositoryException("Unknown work item type '" + typeId + "'");
        }
        return type;
    }

    @Override
    public boolean updateWorkItemType(IWorkItem workItem, IWorkItemType newType, IWorkItemType oldType,
            IProgressMonitor monitor) throws TeamRepositoryException {
        WorkItemImpl copy = workingCopy(workItem);
        if (!Objects.equals(copy.getWorkItemType(), oldType.getIdentifier())) {
            throw new TeamRepositoryException("Work item " + copy.getId() + " is not of type '" + oldType.getIdentifier() + "'");
        }
        WorkItemTypeImpl type = typeOf(copy.getProjectArea(), newType.getIdentifier());
        if (type.getIdentifier().equals(copy.getWorkItemType())) {
            return false;
        }
        copy.setWorkItemType(type.getIdentifier());
        for (IAttributeHandle handle : type.getCustomAttributes()) {
            copy.addCustomAttribute((IAttribute) Repository.get().fetch(handle));
        }
        WorkflowInfoImpl workflow = type.getWorkflow();
        if (copy.getState2() == null || !workflow.hasState(copy.getState2())) {
            copy.setState2(workflow.getInitialState());
            copy.setResolution2(null);
        }
        return true;
    }

    private static WorkItemImpl workingCopy(IWorkItem workItem) throws TeamRepositoryException {
        if (!(workItem instanceof WorkItemImpl) || !workItem.isWorkingCopy()) {
            throw new TeamRepositoryException("Work item " + workItem.getId() + " is not a working copy");
        }
        return (WorkItemImpl) workItem;
    }

    @Override
    public void deleteWorkItem(IWorkItemHandle workItem) throws TeamRepositoryException {
        Repository.get().fetch(workItem);
        Repository.get().delete(workItem);
    }

    @Override
    public void saveWorkItem2(IWorkItem workItem, IWorkItemReferences references, String workflowAction)
            throws TeamRepositoryException {
        saveWorkItem3(workItem, references, workflowAction, Collections.<String>emptySet());
    }

    @Override
    public void saveWorkItem3(IWorkItem workItem, IWorkItemReferences references, String workflowAction,
            Set<String> additionalSaveParameters) throws TeamRepositoryException {
        WorkItemImpl copy = workingCopy(workItem);
        WorkItemImpl stored = Repository.get().find(copy);
        Identifier<IState> previousState = copy.getState2();
        int previousId = copy.getId();
        Object previousModified = copy.getValue(BuiltInAttributes.MODIFIED);

        if (workflowAction != null && !workflowAction.isEmpty()) {
            WorkflowInfoImpl workflow = typeOf(copy.getProjectArea(), copy.getWorkItemType()).getWorkflow();
            Identifier<IWorkflowAction> action = workflow.findAction(workflowAction);
            if (action == null) {
                throw new TeamRepositoryException("Unknown workflow action '" + workflowAction + "' of type '"
                        + copy.getWorkItemType() + "'");
            }
            copy.setState2(workflow.getActionResultState(action));
        }
        if (copy.getId() == 0) {
            copy.setId(nextWorkItemId());
        }
        copy.setBuiltInValue(BuiltInAttributes.MODIFIED, new Timestamp(System.currentTimeMillis()));

        IWorkItemReferences refs = references != null ? references : Links.referencesOf(copy);
        SaveParameterImpl parameter = new SaveParameterImpl(copy.copy(), stored, refs, additionalSaveParameters,
                deletedAttachments(refs));
        IProcessArea projectArea = Repository.get().fetch(copy.getProjectArea());
        boolean[] saved = new boolean[1];
        try {
            Operations.run(SAVE_OPERATION_ID, new HostOperation(projectArea, parameter), () -> {
                WorkItemImpl result = Repository.get().save(copy);
                saved[0] = true;
                if (references != null) {
                    Links.save(result, references, additionalSaveParameters != null
                            && additionalSaveParameters.contains("com.ibm.team.workitem.common.internal.updateBacklinks"));
                }
                parameter.setNewState(result);
            });
        } catch (TeamRepositoryException | RuntimeException e) {
            if (!saved[0]) {
                // A cancelled or failed save leaves the working copy as it was and frees a new id.
                if (previousId == 0) {
                    releaseWorkItemId(copy.getId());
                }
                copy.setState2(previousState);
                copy.setId(previousId);
                copy.setBuiltInValue(BuiltInAttributes.MODIFIED, previousModified);
            }
            throw e;
        }
    }

    private synchronized int nextWorkItemId() {
        int max = lastWorkItemId;
        for (WorkItemImpl workItem : Repository.get().all(WorkItemImpl.class)) {
            max = Math.max(max, workItem.getId());
        }
        lastWorkItemId = max + 1;
        return lastWorkItemId;
    }

    private synchronized void releaseWorkItemId(int id) {
        if (lastWorkItemId == id) {
            lastWorkItemId--;
        }
    }

    /** The attachments whose references refs deletes. */
    private static List<IAttachmentHandle> deletedAttachments(IWorkItemReferences refs) {
        List<IAttachmentHandle> result = new ArrayList<>();
        for (IEndPointDescriptor endPoint : refs.getChangedReferenceTypes()) {
            for (IReference reference : refs.getDeletedReferences(endPoint)) {
                if (reference.isItemReference()) {
                    IItemHandle item = ((IItemReference) reference).getReferencedItem();
                    if (item instanceof IAttachmentHandle) {
                        result.add((IAttachmentHandle) item);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItem, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return Links.referencesOf(workItem);
    }

    // ---- workflows ----

    @Override
    public IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkflow(workItem.getWorkItemType(), workItem.getProjectArea(), monitor);
    }

    @Override
    public IWorkflowInfo getWorkflow(String workItemTypeId, IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        WorkItemTypeImpl type = WorkItemStore.get().type(projectArea, workItemTypeId);
        return type == null ? null : type.getWorkflow();
    }

    // ---- attributes and enumerations ----

    @Override
    public IAttribute createNewAttribute(IProjectAreaHandle projectArea, String identifier, String attributeTypeId,
            String displayName, IProgressMonitor monitor) throws TeamRepositoryException {
        if (identifier == null || identifier.isEmpty()) {
            throw new TeamRepositoryException("An attribute needs an id");
        }
        if (!AttributeTypes.isSupportedCustomAttributeType(attributeTypeId)) {
            throw new TeamRepositoryException("Unsupported attribute type '" + attributeTypeId + "'");
        }
        ensureProjectArea(projectArea);
        return new AttributeImpl().init(projectArea, identifier, attributeTypeId, displayName, false, false);
    }

    @Override
    public synchronized IAttribute saveAttribute(IAttribute attribute, IProgressMonitor monitor)
            throws TeamRepositoryException {
        AttributeImpl copy = (AttributeImpl) attribute;
        IAttribute existing = findAttribute(copy.getProjectArea(), copy.getIdentifier(), monitor);
        if (existing != null && !sameItem(existing, copy)) {
            throw new TeamRepositoryException("An attribute with id '" + copy.getIdentifier() + "' already exists");
        }
        return Repository.get().save(copy);
    }

    @Override
    public IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        for (AttributeImpl attribute : Repository.get().all(AttributeImpl.class)) {
            if (sameItem(attribute.getProjectArea(), projectArea) && attribute.getIdentifier().equals(identifier)) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        return new ArrayList<>(builtInAttributes(projectArea));
    }

    private static List<AttributeImpl> builtInAttributes(IProjectAreaHandle projectArea) {
        List<AttributeImpl> result = new ArrayList<>();
        for (AttributeImpl attribute : Repository.get().all(AttributeImpl.class)) {
            if (attribute.isBuiltIn() && sameItem(attribute.getProjectArea(), projectArea)) {
                result.add(attribute);
            }
        }
        return result;
    }

    @Override
    public IEnumeration<? extends ILiteral> resolveEnumeration(IAttributeHandle attribute, IProgressMonitor monitor)
            throws TeamRepositoryException {
        AttributeImpl stored = Repository.get().fetch(attribute);
        String typeId = stored.getAttributeType();
        String enumerationId = AttributeTypes.isEnumerationListAttributeType(typeId)
                ? AttributeTypes.getContainedType(typeId) : typeId;
        EnumerationImpl enumeration = WorkItemStore.get().enumeration(stored.getProjectArea(), enumerationId);
        if (enumeration == null) {
            throw new TeamRepositoryException("The attribute '" + stored.getIdentifier() + "' is no enumeration attribute");
        }
        return enumeration;
    }

    // ---- categories ----

    @Override
    public ICategory createCategory(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        return newCategory(projectArea, name, null, 0);
    }

    @Override
    public ICategory createSubcategory(ICategoryHandle parent, String name, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Category stored = Repository.get().fetch(parent);
        return newCategory(stored.getProjectArea(), name, stored.getCategoryId(), stored.getDepth() + 1);
    }

    private static Category newCategory(IProjectAreaHandle projectArea, String name, CategoryId parentId, int depth)
            throws TeamRepositoryException {
        if (name == null || name.trim().isEmpty() || name.contains("/")) {
            throw new TeamRepositoryException("Invalid category name '" + name + "'");
        }
        Category category = new Category();
        category.setProjectArea(projectArea);
        category.setName(name);
        category.setParentId2(parentId);
        category.setDepth(depth);
        return category;
    }

    @Override
    public synchronized ICategory saveCategory(ICategory category, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Category copy = (Category) category;
        if (copy.getName() == null || copy.getName().trim().isEmpty() || copy.getName().contains("/")) {
            throw new TeamRepositoryException("Invalid category name '" + copy.getName() + "'");
        }
        Category root = unassigned(copy.getProjectArea());
        if (sameItem(root, copy) && (!UNASSIGNED.equals(copy.getName()) || copy.getParentId2() != null)) {
            throw new TeamRepositoryException("The root category cannot be renamed or moved");
        }
        if (copy.getParentId2() != null && categoryById(copy.getProjectArea(), copy.getParentId2()) == null) {
            throw new TeamRepositoryException("The parent of category '" + copy.getName() + "' does not exist");
        }
        for (Category other : categories(copy.getProjectArea())) {
            if (!sameItem(other, copy) && other.getName().equals(copy.getName())
                    && Objects.equals(other.getParentId2(), copy.getParentId2())) {
                throw new TeamRepositoryException("A category '" + copy.getName() + "' already exists there");
            }
        }
        return Repository.get().save(copy);
    }

    @Override
    public void renameCategory(ICategoryHandle category, String name, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Category stored = Repository.get().fetch(category);
        Category copy = (Category) stored.getWorkingCopy();
        copy.setName(name);
        saveCategory(copy, monitor);
    }

    @Override
    public List<ICategory> findCategories(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        return new ArrayList<>(categories(projectArea));
    }

    @Override
    public List<ICategory> findCategoriesOfProcessArea(IProcessAreaHandle processArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException {
        IProcessArea area = Repository.get().fetch(processArea);
        List<ICategory> result = new ArrayList<>();
        if (area instanceof IProjectArea) {
            // A project area's own categories are the ones associated with no team area.
            ensureProjectArea((IProjectArea) area);
            for (Category category : categories((IProjectArea) area)) {
                if (category.getTeamAreas().isEmpty()) {
                    result.add(category);
                }
            }
            return result;
        }
        for (Category category : categories(area.getProjectArea())) {
            for (ITeamAreaHandle teamArea : category.getTeamAreas()) {
                if (sameItem(teamArea, processArea)) {
                    result.add(category);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public ICategoryHandle findCategoryByNamePath(IProjectAreaHandle projectArea, List<String> namePath,
            IProgressMonitor monitor) throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        Category current = null;
        for (String name : namePath) {
            CategoryId parentId = current == null ? null : current.getCategoryId();
            current = null;
            for (Category category : categories(projectArea)) {
                if (Objects.equals(category.getParentId2(), parentId) && category.getName().equals(name)) {
                    current = category;
                    break;
                }
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    @Override
    public ICategoryHandle findCategoryById2(IProjectAreaHandle projectArea, CategoryId categoryId,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return categoryById(projectArea, categoryId);
    }

    @Override
    public String resolveHierarchicalName(ICategoryHandle category, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Category current = Repository.get().fetch(category);
        StringBuilder name = new StringBuilder(current.getName());
        while (current.getParentId2() != null) {
            current = categoryById(current.getProjectArea(), current.getParentId2());
            if (current == null) {
                throw new TeamRepositoryException("The parent of category '" + name + "' does not exist");
            }
            name.insert(0, current.getName() + "/");
        }
        return name.toString();
    }

    @Override
    public ICategory findUnassignedCategory(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException {
        ensureProjectArea(projectArea);
        return unassigned(projectArea);
    }

    /** The stored categories of the project area in the order they were created. */
    private static List<Category> categories(IProjectAreaHandle projectArea) {
        List<Category> result = new ArrayList<>();
        for (Category category : Repository.get().all(Category.class)) {
            if (sameItem(category.getProjectArea(), projectArea)) {
                result.add(category);
            }
        }
        return result;
    }

    private static Category categoryById(IProjectAreaHandle projectArea, CategoryId categoryId) {
        for (Category category : categories(projectArea)) {
            if (category.getCategoryId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }

    /** The root category: the first stored top-level category named "Unassigned". */
    private static Category unassigned(IProjectAreaHandle projectArea) {
        for (Category category : categories(projectArea)) {
            if (category.getParentId2() == null && UNASSIGNED.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }
}
