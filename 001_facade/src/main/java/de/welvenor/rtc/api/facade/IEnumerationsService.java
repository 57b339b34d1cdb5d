/*
 * Declares lookups of enumerations and their literals: an enumeration is found from a project area
 * plus an enumeration or attribute id, or from an attribute handle, and a literal is then found in
 * it by id, by Identifier or by display name. Every method is marked as possibly returning null,
 * so each step of that chain needs a check.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import javax.annotation.CheckForNull;

public interface IEnumerationsService {
	
	@CheckForNull
	IEnumeration<? extends ILiteral> getEnumerationById(final IProjectAreaHandle projectArea, final String enumerationId);
	
	@CheckForNull
	IEnumeration<? extends ILiteral> getEnumerationByAttributeId(final IProjectAreaHandle projectArea, final String attributeId);
	
	@CheckForNull
	IEnumeration<? extends ILiteral> getEnumerationByAttribute(final IAttributeHandle attribute);
	
	@CheckForNull
	ILiteral getEnumerationLiteralById(final IEnumeration<? extends ILiteral> enumeration, final String literalId);

	@CheckForNull
	ILiteral getEnumerationLiteralByIdentifier(final IEnumeration<? extends ILiteral> enumeration, final Identifier<? extends ILiteral> identifier);
	
	// Looks up a literal by its display name.
	@CheckForNull
	ILiteral getEnumerationLiteralByName(final IEnumeration<? extends ILiteral> enumeration, final String name);
	
}
