/*
 * Gives scripts lookups of enumerations and their literals. Enumerations can be found by attribute
 * handle, by attribute id or by enumeration id, and literals within an enumeration by id,
 * identifier or name. Every method but the last forwards unchanged to the enumerations service
 * taken from the API service at construction. The literal-listing method instead reads the
 * literals straight from the given enumeration and copies them into an array.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IEnumerationsService;

import java.util.List;

public class EnumerationsApi {

    private final IEnumerationsService enumerationsService;

    EnumerationsApi(final IApiService apiService) {
        // The service is fetched once here and reused by all lookup methods.
        this.enumerationsService = apiService.getEnumerationsService();
    }

    public IEnumeration<? extends ILiteral> getEnumerationByAttribute(final IAttributeHandle attributeHandle) {
        return enumerationsService.getEnumerationByAttribute(attributeHandle);
    }

    public IEnumeration<? extends ILiteral> getEnumerationByAttributeId(final IProjectAreaHandle projectAreaHandle, final String attributeId) {
        return enumerationsService.getEnumerationByAttributeId(projectAreaHandle, attributeId);
    }

    public IEnumeration<? extends ILiteral> getEnumerationById(final IProjectAreaHandle projectAreaHandle, final String enumerationId) {
        return enumerationsService.getEnumerationById(projectAreaHandle, enumerationId);
    }

    public ILiteral getEnumerationLiteralById(final IEnumeration<? extends ILiteral> enumeration, final String literalId) {
        return enumerationsService.getEnumerationLiteralById(enumeration, literalId);
    }

    public ILiteral getEnumerationLiteralByIdentifier(final IEnumeration<? extends ILiteral> enumeration,
        final Identifier<? extends ILiteral> literalIdentifier) {
        return enumerationsService.getEnumerationLiteralByIdentifier(enumeration, literalIdentifier);
    }

    public ILiteral getEnumerationLiteralByName(final IEnumeration<? extends ILiteral> enumeration, final String literalName) {
        return enumerationsService.getEnumerationLiteralByName(enumeration, literalName);
    }

    public ILiteral[] getEnumerationLiteralsByEnumeration(final IEnumeration<? extends ILiteral> enumeration,
        final boolean includeArchived) {
        // Calls the enumeration object directly rather than the service. The includeArchived flag
        // is handed through unchanged, so the caller decides whether archived literals are part of
        // the list.
        final List<? extends ILiteral> literals = enumeration.getEnumerationLiterals(includeArchived);

        // The list's element type is some subtype of ILiteral, and copying it into an ILiteral
        // array works for any such subtype. An enumeration with no literals gives an empty array.
        return literals.toArray(new ILiteral[literals.size()]);
    }
}
