/*
 * Resolves work item enumerations and their literals. An enumeration is reached through an
 * attribute: directly from its handle, by attribute id, or by searching every attribute of every
 * work item type in the project area for one whose type matches the enumeration id. Literal
 * lookups take a resolved enumeration and scan its literals in order, returning the first match by
 * scoped id, identifier or name, or null when none matches.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IAttributesService;
import de.welvenor.rtc.api.facade.IEnumerationsService;
import de.welvenor.rtc.api.facade.IWorkItemsService;

import java.util.Collection;
import java.util.List;

public class EnumerationsService implements IEnumerationsService {

  private final IWorkItemServer workItemServer;
  private final IAttributesService attributesService;
  private final IWorkItemsService workItemsService;

  EnumerationsService(IApiService apiService) {

    this.workItemServer = apiService.getRtcService(IWorkItemServer.class);
    this.attributesService = apiService.getAttributesService();
    this.workItemsService = apiService.getWorkItemsService();
  }

  @Override
  public IEnumeration<? extends ILiteral> getEnumerationByAttribute(IAttributeHandle attributeHandle) {

    try {
      // Asks the server service for the enumeration that backs the attribute's type.
      return this.workItemServer.resolveEnumeration(attributeHandle, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to resolve enumeration from attribute!", e);
    }
  }

  @Override
  public IEnumeration<? extends ILiteral> getEnumerationByAttributeId(IProjectAreaHandle projectAreaHandle, String attributeId) {

    IAttribute attribute = this.attributesService.getAttribute(projectAreaHandle, attributeId);
    // An unknown attribute id yields null rather than an exception.
    if (attribute == null) {
      return null;
    }

    return getEnumerationByAttribute(attribute);
  }

  @Override
  public IEnumeration<? extends ILiteral> getEnumerationById(IProjectAreaHandle projectAreaHandle, String enumerationId) {

    // Linear search over types times attributes; the first attribute whose type matches wins, in
    // the order the services return them.
    Collection<IWorkItemType> workItemTypes = this.workItemsService.getWorkItemTypes(projectAreaHandle);
    for (IWorkItemType workItemType : workItemTypes) {
      Collection<IAttribute> attributes = this.attributesService.getAttributes(workItemType);
      for (IAttribute attribute : attributes) {
        String attributeTypeId = attribute.getAttributeType();
        String realAttributeTypeId;
        // An enumeration-list attribute type wraps the enumeration's own type id, so it is
        // unwrapped first; a list attribute of enumeration X therefore also matches X.
        if (this.attributesService.isEnumerationListAttributeType(attributeTypeId)) {
          realAttributeTypeId = this.attributesService.getContainedAttributeType(attributeTypeId);
        } else {
          realAttributeTypeId = attributeTypeId;
        }

        if (enumerationId.equals(realAttributeTypeId)) {
          return getEnumerationByAttribute(attribute);
        }
      }
    }

    // Null when no attribute of any work item type in the project area uses that type.
    return null;
  }

  @Override
  public ILiteral getEnumerationLiteralById(IEnumeration<? extends ILiteral> enumeration, String literalId) {
    List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
    for (ILiteral literal : literals) {
      // Compares against the scoped identifier string; a null literalId throws a
      // NullPointerException.
      if (literalId.equals(literal.getIdentifier2().getScopedIdentifier())) {
        return literal;
      }
    }

    return null;
  }

  @Override
  public ILiteral getEnumerationLiteralByIdentifier(IEnumeration<? extends ILiteral> enumeration, Identifier<? extends ILiteral> literalIdentifier) {
    List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
    for (ILiteral literal : literals) {
      // Relies on Identifier equality rather than comparing strings.
      if (literalIdentifier.equals(literal.getIdentifier2())) {
        return literal;
      }
    }

    return null;
  }

  @Override
  public ILiteral getEnumerationLiteralByName(IEnumeration<? extends ILiteral> enumeration, String literalName) {

    List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
    for (ILiteral literal : literals) {
      // The name match is case-sensitive, and if two literals share a name the first one in the
      // list is returned.
      if (literalName.equals(literal.getName())) {
        return literal;
      }
    }

    return null;
  }

}
