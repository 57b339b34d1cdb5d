/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;

/**
 * The properties to load of an item. The stand-in always holds whole items in memory, so a
 * profile only names the item type.
 */
public final class ItemProfile<T> {

    public static final ItemProfile<IContributor> CONTRIBUTOR_DEFAULT = createFullProfile(IContributor.ITEM_TYPE);
    public static final ItemProfile<IDevelopmentLine> DEVELOPMENT_LINE_DEFAULT = createFullProfile(IDevelopmentLine.ITEM_TYPE);
    public static final ItemProfile<IIteration> ITERATION_DEFAULT = createFullProfile(IIteration.ITEM_TYPE);
    public static final ItemProfile<IProcessArea> PROCESS_AREA_DEFAULT = createFullProfile(null);
    public static final ItemProfile<IProjectArea> PROJECT_AREA_DEFAULT = createFullProfile(IProjectArea.ITEM_TYPE);
    public static final ItemProfile<ITeamArea> TEAM_AREA_DEFAULT = createFullProfile(ITeamArea.ITEM_TYPE);

    private final IItemType itemType;

    private ItemProfile(IItemType itemType) {
        this.itemType = itemType;
    }

    /** A profile loading every property of items of itemType (null: any item type). */
    public static <T> ItemProfile<T> createFullProfile(IItemType itemType) {
        return new ItemProfile<>(itemType);
    }

    /** This profile extended by props; the stand-in loads whole items, so that is this profile. */
    public ItemProfile<T> createExtension(List<String> props) {
        return this;
    }
}
