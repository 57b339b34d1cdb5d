/*
 * Finds enumerations and their literals. An enumeration is always reached through an attribute:
 * directly by handle, by attribute id through the attributes service, or by enumeration id. The
 * enumeration-id lookup scans every attribute of every work item type in the project area for one
 * whose type id matches. Literal lookups walk the enumeration's literal list in order and return
 * the first match, or null. They match by scoped identifier string, by Identifier equality or by
 * name.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttributesService;
import de.welvenor.rtc.common.api.facade.IEnumerationsService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import java.util.Collection;
import java.util.List;

public class EnumerationsService implements IEnumerationsService {

	private final IAttributesService attributesService;
	private final IWorkItemServer workItemServer;
	private final IWorkItemsService workItemsService;

	EnumerationsService(final IApiService apiService) {
		workItemServer = apiService.getRtcService(IWorkItemServer.class);
		attributesService = apiService.getAttributesService();
		workItemsService = apiService.getWorkItemsService();
	}

	@Override
	public IEnumeration<? extends ILiteral> getEnumerationByAttribute(final IAttributeHandle attributeHandle) {
		try {
			return workItemServer.resolveEnumeration(attributeHandle, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve enumeration from attribute!", e);
		}
	}

	@Override
	public IEnumeration<? extends ILiteral> getEnumerationByAttributeId(final IProjectAreaHandle projectAreaHandle, final String attributeId) {
		final IAttribute attribute = attributesService.getAttribute(projectAreaHandle, attributeId);
		// An attribute id unknown in the project area gives null instead of an exception.
		if (attribute == null) { return null; }

		return getEnumerationByAttribute(attribute);
	}

	@Override
	public IEnumeration<? extends ILiteral> getEnumerationById(final IProjectAreaHandle projectAreaHandle, final String enumerationId) {
		// The cost grows with work item types times attributes per type, since every pair may be
		// checked before null is returned.
		final Collection<IWorkItemType> workItemTypes = workItemsService.getWorkItemTypes(projectAreaHandle);

		for (final IWorkItemType workItemType : workItemTypes) {
			final Collection<IAttribute> attributes = attributesService.getAttributes(workItemType);
			for (final IAttribute attribute : attributes) {
				final String attributeTypeId = attribute.getAttributeType();

				// Enumeration list attributes are matched by the enumeration type they contain
				String realAttributeTypeId = null;
				if (attributesService.isEnumerationListAttributeType(attributeTypeId)) {
					realAttributeTypeId = attributesService.getContainedAttributeType(attributeTypeId);
				} else {
					realAttributeTypeId = attributeTypeId;
				}

				// The first attribute whose type matches supplies the enumeration; later work item
				// types sharing it are never checked.
				if (enumerationId.equals(realAttributeTypeId)) { return getEnumerationByAttribute(attribute); }
			}
		}
		return null;
	}

	@Override
	public ILiteral getEnumerationLiteralById(final IEnumeration<? extends ILiteral> enumeration, final String literalId) {
		final List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
		for (final ILiteral literal : literals) {
			// The id is compared with the literal's scoped identifier string, so literalId must be
			// given in that scoped form.
			if (literalId.equals(literal.getIdentifier2().getScopedIdentifier())) { return literal; }
		}
		return null;
	}

	@Override
	public ILiteral getEnumerationLiteralByIdentifier(final IEnumeration<? extends ILiteral> enumeration, final Identifier<? extends ILiteral> literalIdentifier) {
		final List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
		for (final ILiteral literal : literals) {
			// Matches on equality of Identifier objects, not on their string form.
			if (literalIdentifier.equals(literal.getIdentifier2())) { return literal; }
		}
		return null;
	}

	@Override
	public ILiteral getEnumerationLiteralByName(final IEnumeration<? extends ILiteral> enumeration, final String literalName) {
		final List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
		for (final ILiteral literal : literals) {
			// Names are compared exactly and case-sensitively, and only the first of several
			// literals with the same name is returned.
			if (literalName.equals(literal.getName())) { return literal; }
		}
		return null;
	}

}
