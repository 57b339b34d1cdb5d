/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;

import hoststub.Item;
import hoststub.ItemType;

/** A stored contributor (user). */
public class Contributor extends Item implements IContributor {

    public static final IItemType ITEM_TYPE = new ItemType("Contributor", Contributor::new);

    private String userId;
    private String name;
    private String emailAddress;

    @Override
    public IItemType getItemType() {
        return ITEM_TYPE;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public String toString() {
        return name + " (" + userId + ")";
    }
}
