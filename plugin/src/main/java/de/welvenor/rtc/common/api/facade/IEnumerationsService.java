package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * This interface provides features for enumerations.
 */
public interface IEnumerationsService
{
  /**
   * Gets an enumeration by workitem attribute handle.
   * @param workItemAttributeHandle The workitem attribute handle.
   * @return
   */
  public IEnumeration<? extends ILiteral> getEnumerationByAttribute (IAttributeHandle workItemAttributeHandle);

  /**
   * Gets an enumeration by attribute Id.
   * @param projectAreaHandle The project area handle.
   * @param workItemAttributeId The workitem attribute Id.
   * @return
   */
  public IEnumeration<? extends ILiteral> getEnumerationByAttributeId (IProjectAreaHandle projectAreaHandle, String workItemAttributeId);

  /**
   * Gets an enumeration by Id.
   * @param projectAreaHandle The project area handle.
   * @param enumId The enumeration Id.
   * @return
   */
  public IEnumeration<? extends ILiteral> getEnumerationById (IProjectAreaHandle projectAreaHandle, String enumId);

  /**
   * Gets an enumeration literal by enumeration and literal Id.
   * @param enumeration The enumeration to search on.
   * @param literalId The Id of the literal.
   * @return
   */
  public ILiteral getEnumerationLiteralById (IEnumeration<? extends ILiteral> enumeration, String literalId);

  /**
   * Gets an enumeration literal by given enumeration identifier.
   * @param enumeration The enumeration to search on.
   * @param identifier The literal identifier.
   * @return
   */
  public ILiteral getEnumerationLiteralByIdentifier (IEnumeration<? extends ILiteral> enumeration, Identifier<? extends ILiteral> identifier);

  /**
   * Gets an enumeration literal by given literal name.
   * @param enumeration The enumeration to search on.
   * @param name The literal name.
   * @return
   */
  public ILiteral getEnumerationLiteralByName (IEnumeration<? extends ILiteral> enumeration, String name);
}
