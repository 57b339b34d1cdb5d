/*
 * Manages project areas through the repository's process, content and query services: it finds
 * them by name, handle or a paged query, creates and saves them, lists their roles, and reads and
 * writes the compiled process specification XML. That specification is kept as an IContent under a
 * process-data key; getProcessSpecification streams it out as UTF-8, and setProcessSpecification
 * stores a new blob and saves a working copy that points at it. activateOperation ties these
 * together: it checks the role, parses the specification, and checks whether the workflow-engine
 * action is already present. If not, it finds or creates the role, operation and container
 * elements and appends the action, then writes the whole document back. Failures are mostly
 * rethrown as ApiServiceException; a canceled save becomes InsufficientPermissionsException.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.core.exception.InsufficientPermissionsException;
import de.welvenor.rtc.projectareaconfigurator.ConfigurationUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProjectAreasService implements IProjectAreasService {

	/**
	 * Holds the process specification blobs; they are read in getProcessSpecification and
	 * isOperationActive and written in setProcessSpecification.
	 */
	private final IContentService contentService;
	private final IProcessServerService processServerService;
	/**
	 * Used only by getProjectAreaHandles for its paged item query.
	 */
	private final IQueryService queryService;
	private final IResolverService resolverService;

	/**
	 * The constructor is package-private, so only code in this package can build the facade, and
	 * all services are fetched once here from the given IApiService.
	 */
	ProjectAreasService(IApiService apiService) {
		this.contentService = apiService.getRtcService(IContentService.class);
		this.processServerService = apiService.getRtcService(IProcessServerService.class);
		this.queryService = apiService.getRtcService(IQueryService.class);
		this.resolverService = apiService.getResolverService();
	}

	/**
	 * Returns processArea untouched when the role's id is not among the area's roles. Otherwise it
	 * writes the serialized document back and returns the saved item, even when the action was
	 * already present and nothing was appended.
	 */
	@Override
	public IProcessArea activateOperation(IProcessArea processArea, IRole role, String operationId, String entityTypeId) {

		if (isRoleInProjectArea(processArea, role)) {

			Document document = getProcessSpecificationXml(processArea);
			String roleId = role.getId();

			// get correct configs for inbuilt workflow engine
			// TODO: Consider changing to enum for less brain-effort
			String nodePath, parentNode, action, description;
			// Only the exact string "followup-action" selects the asynchronous branch; every other
			// operationId, including other spellings, configures a precondition.
			if (operationId.equals("followup-action")) {
				nodePath = "followup-actions/followup-action";
				parentNode = "followup-actions";
				action = "followup-action";
				description = "Allows execution of Stages workflows as asynchronous follow-up actions.";

			} else { // any other operationId is treated as "precondition"

				nodePath = "preconditions/precondition";
				parentNode = "preconditions";
				action = "precondition";
				description = "Allows execution of Stages workflows as synchronous preconditions.";
			}

			// determine sub workflow for given action
			String stagesActionId;
			// For example, entityTypeId "com.ibm.team.workitem.operation.workItemSave" maps to the
			// workItemSave action, and any other id, such as a change-set operation, maps to
			// modifyChangeset; isOperationActive repeats this mapping, so the two must be changed
			// together.
			if (entityTypeId.equals("com.ibm.team.workitem.operation.workItemSave")) {

				stagesActionId = "de.welvenor.rtc.workflowengine.workItemSave";
			} else {
				stagesActionId = "de.welvenor.rtc.workflowengine.modifyChangeset";
			}
			// TODO: Maybe add other build-in Stages actions in future: Which entityTypes and actions?
			// restore deleted actions, but don't overwrite existing ones!
			if (!isOperationActive(processArea, nodePath, entityTypeId, roleId)) {


				// get the operations node for the given role
				Node node = getOperationsNode(document, entityTypeId, roleId);

				// get operations container managed by project area configuration internal management
				// this is the <preconditions> or <followup-actions> container
				Node container = getOperationsContainer(node, parentNode, document);

				// create node
				Node child = createActionNode(document, stagesActionId, action, description);

				// finally append node
				container.appendChild(child);

			}

			// Save complete process specifications for given process area
			String newSpecification = ConfigurationUtils.writeXml(document);
			// setProcessSpecification works on a working copy, so the caller gets the saved item
			// from the save response, not the processArea it passed in.
			return setProcessSpecification(processArea, newSpecification);

		} else {
			return processArea;
		}
	}

	/**
	 * The element is only created in the document, not attached; the caller appends it to the
	 * preconditions or followup-actions container.
	 */
	private Element createActionNode(Document document, String nodeId, String nodeName, String description) {

		Element actionNode = document.createElement(nodeName);
		actionNode.setAttribute("description", description);
		actionNode.setAttribute("id", nodeId);
		actionNode.setAttribute("name", "Stages Workflow Engine");
		actionNode.setAttribute("optional","false");

		return actionNode;
	}

	@Override
	public IProjectArea createProjectArea(String projectAreaName, String processId) {
		try {
			// An unknown process id yields null here rather than an exception, so it is turned
			// into an ApiServiceException explicitly.
			IProcessDefinition processDefinition = this.processServerService.findProcessDefinition(processId, null, null);
			if (processDefinition == null) {
				throw new ApiServiceException(String.format("Failed to resolve process '%s'", processId));
			}

			IProjectArea projectArea = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();
			projectArea.setName(projectAreaName);
			projectArea.setProcessDefinition(processDefinition);

			// The area must be saved before initializeProjectArea, which receives the saved client
			// item from the response rather than the unsaved new item.
			IItemsResponse response = this.processServerService.saveProcessItem(projectArea);
			projectArea = (IProjectArea) response.getFirstClientItem();
			this.processServerService.initializeProjectArea(projectArea, null);
			return projectArea;
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to create new project area '%s'!", projectAreaName), e);
		}
	}

	/**
	 * Returns the first direct child whose tag equals operation, e.g. an existing <preconditions>;
	 * if none exists, it appends a new empty one, so a later call on the same node finds that one
	 * instead of adding a second.
	 */
	private Node getOperationsContainer(Node node, String operation, Document document) {
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(operation)) return children.item(i);
		}

		Node operationNode = document.createElement(operation);
		node.appendChild(operationNode);
		return operationNode;
	}

	private Node getOperationsNode(Document document, String operationId, String roleId) {
		XPath xPath = XPathFactory.newInstance().newXPath();
		Node node = null;

		try {
			String xPathExpression = String.format("/process-specification/team-configuration/behavior/role[@id=\"%s\"]/operation[@id=\"%s\"]", roleId, operationId);
			NodeList operations = (NodeList) xPath.compile(xPathExpression).evaluate(document, XPathConstants.NODESET);
			node = operations.item(0);
			// When the role has no element for this operation, one is created with final="true"
			// under the role node, and getRoleNode in turn creates the role if needed.
			if (node == null) {
				Node role = getRoleNode(document, operationId, roleId);
				Element operation = document.createElement("operation");
				operation.setAttribute("id", operationId);
				operation.setAttribute("final", "true");
				role.appendChild(operation);
				node = operation;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return node;
	}

	@Override
	public IProcessConfigurationData getProcessConfigurationData(IProcessArea processArea, String configurationId) {
		try {
			IServerProcess serverProcess = this.processServerService.getServerProcess(processArea);
			if (serverProcess == null) {
				throw new ApiServiceException(String.format("Failed to resolve server process for process area '%s'!", processArea.getName()));
			}
			return serverProcess.getProjectConfigurationData(configurationId);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to get configuration '%s' for process area '%s'!", configurationId, processArea.getName()), e);
		}
	}

	@Override
	public String getProcessSpecification(IProcessArea processArea) {

		try {
			// TODO: maybe error prone, as this key is internal stuff that might change with new RTC versions
			IContent configurationContent = (IContent) processArea.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml");
			ByteArrayOutputStream configurationStream = new ByteArrayOutputStream();
			this.contentService.retrieveContent(configurationContent, configurationStream);
            // Decoded as UTF-8 to match setProcessSpecification, which stores the bytes with that
            // encoding.
            return configurationStream.toString("UTF-8");
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to read process specification of process area '%s'!", processArea.getName()), e);
		}
	}

	/**
	 * Returns the document that is given by an xml string
	 *
	 * @param processArea the process area to get an xml from
	 * @return the configuration document
	 */
	private Document getProcessSpecificationXml(IProcessArea processArea) {
		try {
			String configurationString = getProcessSpecification(processArea);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Both features switch off loading of external general and parameter entities while
			// the specification is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(configurationString);
			InputSource source = new InputSource(reader);
			return builder.parse(source);
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to get the process xml document for '%s'!", processArea.getName()), e);
		}
	}

	@Override
	public IProjectArea getProjectAreaByHandle(IProjectAreaHandle projectAreaHandle) {
		// The full profile makes the resolver load all properties of the project area, not just a
		// partial item.
		return (IProjectArea) this.resolverService.resolveAuditableHandle(projectAreaHandle, ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE));
	}


	@Override
	public IProjectArea getProjectAreaByName(String projectAreaName) {
		try {
			// URLEncoder applies form encoding, which turns spaces into '+'. Replacing them gives
			// a URI segment, e.g. "My Project" becomes "My%20Project", while a literal '+' in the
			// name was already encoded as %2B and is unaffected.
			String projectAreaURI = URLEncoder.encode(projectAreaName, "UTF-8").replace("+", "%20");
			return (IProjectArea) this.processServerService.findProcessArea(projectAreaURI, null);
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to resolve project area '%s'!", projectAreaName), e);
		}
	}

	@Override
	public List<IProjectAreaHandle> getProjectAreaHandles() {
		try {
			IItemType projectAreaItemType = IProjectArea.ITEM_TYPE;
			IDynamicItemQueryModel queryModel = projectAreaItemType.getQueryModel();
			IItemQuery query = IItemQuery.FACTORY.newInstance((IItemQueryModel) queryModel);
			List<IProjectAreaHandle> projectAreaHandles = new ArrayList<>();

			// Results come in pages of 512. The loop adds each page's handles and fetches the next
			// page with the page token and next start position until hasNext is false; an empty
			// result skips the loop and returns an empty list.
			IItemQueryPage queryPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
			if (queryPage.getResultSize() > 0) {
				do {
					projectAreaHandles.addAll(queryPage.getItemHandles());
					if (queryPage.hasNext()) {
						queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 512);
					} else {
						queryPage = null;
					}
				} while (queryPage != null);
			}
			return projectAreaHandles;
		} catch (Exception e) {
			throw new ApiServiceException("Failed to get all project areas.", e);
		}
	}

	@Override
	public IRole[] getProjectAreaRoles(IProcessArea processArea) {
		try {
			// Goes through this class's getServerProcess, which already wraps repository errors,
			// so the catch below only covers getRoles.
			IServerProcess serverProcess = this.getServerProcess(processArea);
			if (serverProcess == null) {
				throw new ApiServiceException("Server Process cannot be null");
			}
			return serverProcess.getRoles(processArea);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to get the roles for the Project Area.", e);
		}
	}

	@Override
	public List<IProjectArea> getProjectAreas() {
		List<IProjectAreaHandle> projectAreaHandles = getProjectAreaHandles();
		return getProjectAreasByHandle(projectAreaHandles);
	}

	@Override
	public List<IProjectArea> getProjectAreasByHandle(List<IProjectAreaHandle> projectAreaHandles) {
		return this.resolverService.resolveAuditableHandles(projectAreaHandles, ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE));
	}

	/**
	 * Matches on role ids, not display names. When several roles match, the last one wins, and
	 * null is returned when none match.
	 */
	@Override
	public IRole getRoleByName(IProcessArea processArea, String roleName) {
		IRole role = null;
		IRole roles[] = getProjectAreaRoles(processArea);
		for (IRole r : roles) {
			if (r.getId().equals(roleName)) {
				role = r;
			}
		}
		return role;
	}

	/**
	 * Returns the role element with the given id under behavior, or creates it and appends it to
	 * the first behavior element.
	 */
	private Node getRoleNode(Document document, String operationId, String roleId) {

		XPath xPath = XPathFactory.newInstance().newXPath();
		Node role = null;
		try {
			String xPathExpression = String.format("/process-specification/team-configuration/behavior/role[@id=\"%s\"]", roleId);
			NodeList roleList = (NodeList) xPath.compile(xPathExpression).evaluate(document, XPathConstants.NODESET);
			role = roleList.item(0);
			if (role == null) {
				// When the document has no behavior element, appendChild on the null result
				// throws, and the catch below wraps that failure.
				NodeList behaviorList = (NodeList) xPath.compile("/process-specification/team-configuration/behavior").evaluate(document, XPathConstants.NODESET);
				Node behavior = behaviorList.item(0);
				Element roleElement = document.createElement("role");
				roleElement.setAttribute("id", roleId);
				behavior.appendChild(roleElement);
				role = roleElement;
			}
			return role;
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to create Role node"), e);
		}
	}


	@Override
	public IServerProcess getServerProcess(IProcessArea processArea) {
		try {
			return this.processServerService.getServerProcess(processArea);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to get server process for process area '%s'!", processArea.getName()), e);
		}
	}

	@Override
	public boolean isOperationActive(IProcessArea processArea , String operationTypePath, String entity, String roleId) {

		/*
		 * reading the config document and extracting the relevant node
		 * TODO: Clean-code approach: Code duplication from other service methods: Refactor.
 		 */
		try {
			IContent configurationContent = (IContent) processArea.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml");
			ByteArrayOutputStream configurationStream = new ByteArrayOutputStream();
			this.contentService.retrieveContent(configurationContent, configurationStream);
			String configurationString = configurationStream.toString("UTF-8");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(configurationString);
			InputSource source = new InputSource(reader);
			Document document = builder.parse(source);

			String stagesId;
			if (entity.equals("com.ibm.team.workitem.operation.workItemSave")) {

				stagesId = "de.welvenor.rtc.workflowengine.workItemSave";
			} else {
				stagesId = "de.welvenor.rtc.workflowengine.modifyChangeset";
			}

			XPath xPath = XPathFactory.newInstance().newXPath();
			String xPathExpression = String.format("/process-specification/team-configuration/behavior/role[@id=\"%s\"]/operation[@id=\"%s\"]/%s[@id=\"%s\"]", roleId, entity, operationTypePath, stagesId);
			NodeList nodes = (NodeList)  xPath.compile(xPathExpression).evaluate(document, XPathConstants.NODESET);

			if (nodes.getLength() == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to read process specification of process area '%s'!", processArea.getName()), e);
		}
	}

	/**
	 * Compares ids of the area's roles with the given role's id. Any failure while reading roles,
	 * including a null role, is rethrown with a message covering both a missing role and a role
	 * outside the area.
	 */
	private boolean isRoleInProjectArea(IProcessArea processArea, IRole role) {
		try {
			boolean inProjectArea = false;
			IRole[] projectAreaRoles = this.getProjectAreaRoles(processArea);
			for (IRole projectAreaRole : projectAreaRoles) {
				if (projectAreaRole.getId().equals(role.getId())) {
					inProjectArea = true;
				}
			}
			return inProjectArea;
		} catch (Exception e) {
			throw new ApiServiceException(String.format("The role is either not in the project area or does not exist!"), e);
		}
	}

	@Override
	public IProjectArea saveProjectArea(IProjectArea projectAreaCopy) {
		try {
			// The working-copy rejection is itself caught by the catch below, so callers see it
			// wrapped inside the save-failure exception.
			if (!projectAreaCopy.isWorkingCopy()) {
				throw new ApiServiceException("Only a working copy of a project area can be saved!");
			}

			IItemsResponse response = this.processServerService.saveProcessItem(projectAreaCopy);
			return (IProjectArea) response.getFirstClientItem();
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to save project area '%s'!", projectAreaCopy.getName()), e);

		}
	}

	@Override
	public IProcessArea setProcessSpecification(IProcessArea processArea, String xml) {

		try {
			byte[] xmlBytes = xml.getBytes(Charset.forName("UTF-8"));
			// The hash is computed from its own stream because reading consumes a
			// ByteArrayInputStream; a second stream over the same bytes is passed to
			// storeContent3.
			HashCode newContentHashCode = HashCode.createHashCode(new ByteArrayInputStream(xmlBytes));
			IContent newConfigContent = this.contentService.storeContent3("application/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE,
					new ByteArrayInputStream(xmlBytes), xmlBytes.length, null, newContentHashCode);
			// A read-only item cannot be changed, so a working copy is taken unless the caller
			// already passed one.
			IProcessArea processAreaCopy = processArea.isWorkingCopy() ? processArea : (IProcessArea) processArea.getWorkingCopy();
			// TODO: again: dependend on internal implementation. Consider getProcessDataModified()?
			Map<String, Object> processData = processAreaCopy.getProcessData();
			// Uses the same key that getProcessSpecification and isOperationActive read, so later
			// reads see the new content after the save.
			processData.put("com.ibm.team.internal.process.40.compiled.xml", newConfigContent);
			IItemsResponse response = this.processServerService.saveProcessItem(processAreaCopy);
			return (IProcessArea) response.getFirstClientItem();
		} catch (TeamOperationCanceledException e) {
			throw new InsufficientPermissionsException("Insufficient permissions or no licenses.", e);
		} catch (Exception e) {
			throw new ApiServiceException("Failed to fetch process area configuration!", e);
		}
	}

}
