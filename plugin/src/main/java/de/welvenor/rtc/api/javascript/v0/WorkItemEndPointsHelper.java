package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import javax.annotation.CheckForNull;

/**
 * Helper class which provides Methods to manage and analyze a link end.
 */
@Deprecated
public class WorkItemEndPointsHelper extends WorkItemEndPoints {

  /**
   * Either lookup gives null when the registry does not know the id.
   */
  private static final ILinkType TRACK_LINK_TYPE = ILinkTypeRegistry.INSTANCE
      .getLinkType("com.ibm.team.workitem.linktype.tracksworkitem");
  private static final ILinkType CONTRIBUTES_LINK_TYPE = ILinkTypeRegistry.INSTANCE
      .getLinkType("com.ibm.team.workitem.linktype.trackedworkitem");

  /**
   * All instances of IEndPointDescriptor which represents a CLM endPointDescriptor.
   */
  public static final IEndPointDescriptor TRACKED_BY_WORK_ITEM;
  /**
   * Static fields initialise in textual order, so the link type constants above must stay declared
   * before this line. Otherwise they would still be null here.
   */
  public static final IEndPointDescriptor TRACKS_WORK_ITEM = getTrackTargetEndPointDescriptor();

  private static final String CLM_LINK_TYPE_TRACKS;
  private static final String CLM_LINK_TYPE_TRACKEDBY;

  /*
   * Static Initialisation
   */
  static {
    // Init TRACKED_BY_WORK_ITEM
    TRACKED_BY_WORK_ITEM = getTrackSourceEndPointDescriptor();

    // Cache the ids of the CLM end points
    CLM_LINK_TYPE_TRACKS = TRACKS_WORK_ITEM.getId();
    // Both descriptors must be non-null. If the tracks link type is missing, getId throws a
    // NullPointerException and class initialisation fails.
    CLM_LINK_TYPE_TRACKEDBY = TRACKED_BY_WORK_ITEM.getId();
  }

  /**
   * Utility method to get predefined link types
   * 
   * @param name of a predefined link type
   * @return {@link ILinkType} or null
   */
  @CheckForNull
  public static ILinkType getLinkType(String name) {
    // Gives null for a name the registry does not know.
    return ILinkTypeRegistry.INSTANCE.getLinkType(name);
  }

  /**
   * Utility method that returns the opposite IEndPointDescriptor of a given 'endPoint' param.
   * For example tracked_by_workItem <-> tracks_workItem, etc.
   * 
   * @param endPoint Instance of IEndPointDescriptor (eg TRACKS_WORK_ITEM)
   * @return IEndPointDescriptor
   */
  public static IEndPointDescriptor getOppositeEndPointDescriptor(IEndPointDescriptor endPoint) {
    IEndPointDescriptor result = null;

    // Is CLM link type?
    if (isCLMLinkType(endPoint)) {
      // The CLM pair is swapped by id match, not by asking the link type.
      if (isTracksLinkType(endPoint)) {
        result = TRACKED_BY_WORK_ITEM;
      } else {
        result = TRACKS_WORK_ITEM;
      }
    } else {

      // For other link types, an end whose id equals the target's id yields the source. Every
      // other end yields the target.
      ILinkType linkType = endPoint.getLinkType();

      // is this a source or a target endPoint?
      if (linkType.getTargetEndPointDescriptor().getId().equals(endPoint.getId())) {
        // return source endPoint
        result = linkType.getSourceEndPointDescriptor();
      } else {
        // return target endPoint
        result = linkType.getTargetEndPointDescriptor();
      }
    }

    return result;
  }

  /**
   * Returns the target end point descriptor of the tracked-by link type, or null if the tracks link type does not
   * exist.
   * 
   * @return IEndPointDescriptor
   */
  private static IEndPointDescriptor getTrackSourceEndPointDescriptor() {

    IEndPointDescriptor result = null;

    // Assert trackLinkType exists
    if (TRACK_LINK_TYPE != null) {
      // The tracked-by end is the target end of CONTRIBUTES_LINK_TYPE.
      result = CONTRIBUTES_LINK_TYPE.getTargetEndPointDescriptor();
    }

    return result;
  }

  /**
   * Returns the target end point descriptor of the tracks link type, or null if the tracks link type does not exist.
   * 
   * @return IEndPointDescriptor
   */
  private static IEndPointDescriptor getTrackTargetEndPointDescriptor() {
    IEndPointDescriptor result = null;

    // Assert trackLinkType exists
    if (TRACK_LINK_TYPE != null) {
      result = TRACK_LINK_TYPE.getTargetEndPointDescriptor();
    }

    return result;
  }

  /**
   * Check for CLM linkTypes.
   * 
   * @param endPoint an instance of IEndPointDescriptor
   * @return true if the given IEndPointDescriptor is the target or source of a CLM link type
   */
  public static boolean isCLMLinkType(IEndPointDescriptor endPoint) {
    // True when the id matches either cached CLM end point id.
    var result = false;

    if (isTracksLinkType(endPoint) || isTrackedByLinkType(endPoint)) {
      result = true;
    }

    return result;
  }

  /**
   * <p>
   * this helper method returns true if the parameter is an instance of the com.ibm.team.workitem.linktype.tracksworkitem
   * endPointDescriptor
   * </p>
   * 
   * @param endPointDescriptor the parameter check to be the same instance of the tracks link type or not
   * @return boolean result
   */
  public static boolean isTracksLinkType(IEndPointDescriptor endPointDescriptor) {
    // Matches the id ignoring case; a null descriptor throws a NullPointerException.
    return CLM_LINK_TYPE_TRACKS.equalsIgnoreCase(endPointDescriptor.getId());
  }

  /**
   * <p>
   * Returns <code>true</code> if the parameter is an instance of the <b>TRACKED_BY_WORK_ITEM</b> link type
   * </p>
   * 
   * @param endPointDescriptor the parameter check to be the same instance of <b>TRACKED_BY_WORK_ITEM</b> link type or
   *        not
   * @return boolean result
   */
  public static boolean isTrackedByLinkType(IEndPointDescriptor endPointDescriptor) {
    // Matches the id exactly, case included.
    return CLM_LINK_TYPE_TRACKEDBY.equals(endPointDescriptor.getId());
  }
}
