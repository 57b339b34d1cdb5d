/*
 * Exposes a work item's attributes to Rhino scripts as properties of a JavaScript object. Each
 * get, has and put call resolves the property name to an attribute through the work item service,
 * within the work item's project area. Nothing is cached, so every property access queries the
 * service again.
 */
package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

@Deprecated
public class WorkItemAttributes extends ScriptableObject {
  private static final long serialVersionUID = 1L;

  private final IWorkItemService workItemService;
  private final IWorkItem workItem;
  
  public WorkItemAttributes(IWorkItemService workItemService, IWorkItem workItem) {
    this.workItemService = workItemService;
    this.workItem = workItem;
  }

  @Override
  public Object get(String name, Scriptable start) {
    IAttribute attribute = this.workItemService.getAttribute(name, this.workItem.getProjectArea());
    
    if(attribute == null) {
      return ScriptableObject.NOT_FOUND;
    } else {
      // Returning NOT_FOUND lets Rhino treat the property as undefined, which is distinct from an
      // attribute whose value is null.
      if(!this.workItem.hasAttribute(attribute)) return ScriptableObject.NOT_FOUND;
      return this.workItem.getValue(attribute);
    }
  }

  @Override
  public String getClassName() {
    return "WorkItemAttributes";
  }
  
  @Override
  public boolean has(String name, Scriptable start) {
    IAttribute attribute = this.workItemService.getAttribute(name, this.workItem.getProjectArea());
    
    if(attribute == null) {
      return false;
    } else {
      if(!this.workItem.hasAttribute(attribute)) return false;
      return true;
    }
  }
  
  @Override
  public void put(String name, Scriptable start, Object value) {
    IAttribute attribute = this.workItemService.getAttribute(name, this.workItem.getProjectArea());
    
    if(attribute == null) {
      // Unknown names are dropped without any error reaching the script.
      return;
    } else {
      // Unlike get and has, this does not check hasAttribute before setting the value.
      this.workItem.setValue(attribute, value);
    }
  }

}
