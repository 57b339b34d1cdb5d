/*
 * Creates, looks up and saves team areas of a project area, using the process server service and
 * resolver service fetched once from the API service in the constructor. Creation builds a fresh
 * team area item, places it in the team area hierarchy of a project area working copy, and saves
 * project area and team areas together in one batch through saveTeamArea, which insists that every
 * item is a working copy. Lookups resolve handles with a full item profile or, for paths,
 * URL-encode each segment of a "project/team/..." path before asking the process server. The
 * wrapped create, path lookup and array save methods rethrow any exception as ApiServiceException.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.ITeamAreasService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.annotation.CheckForNull;

public class TeamAreaService implements ITeamAreasService
{
    private final IProcessServerService processServerService;
    private final IResolverService resolverService;

    /**
     * Package-private, so instances come from code in this package; both collaborators are read
     * once and kept for the life of the service.
     */
    TeamAreaService(final IApiService apiService)
    {
        this.processServerService = apiService.getRtcService(IProcessServerService.class);
        this.resolverService = apiService.getResolverService();
    }

    /**
     * Throws on the first item that is not a working copy, naming it; an empty array passes
     * without error.
     */
    private void assertWorkingCopy(final IProcessItem[] processItems)
    {
        for (final IProcessItem processItem : processItems)
        {
            if (!processItem.isWorkingCopy())
            {
                throw new ApiServiceException(String.format("'%s' is not a working copy!", processItem.getName()));
            }
        }
    }

    @Override
    public ITeamArea createChildTeamArea(IProjectArea projectArea, String teamAreaName, ITeamArea parentTeamArea)
    {
        try
        {
            // The project area must be a working copy before its hierarchy is changed, because
            // saveTeamArea rejects anything else; the reassigned parameter is the copy that gets
            // saved.
            projectArea = (IProjectArea) getWorkingCopy(projectArea);
            ITeamArea newTeamArea = createTeamArea(projectArea, teamAreaName);
            // The parent is edited by addChild and saved in the same batch, so it also has to be a
            // working copy.
            parentTeamArea = (ITeamArea) getWorkingCopy(parentTeamArea);

            final ITeamAreaHierarchy teamHierarchy = projectArea.getTeamAreaHierarchy();
            teamHierarchy.addChild(parentTeamArea, newTeamArea);

            // With the project area prepended, the returned array is in the order given here, so
            // index 0 is the saved parent and index 1 the saved new team area.
            final ITeamArea[] modifiedTeamAreas = saveTeamArea(projectArea, new ITeamArea[] { parentTeamArea, newTeamArea });
            return modifiedTeamAreas[1];
        }
        catch (final Exception e)
        {
            // Any failure, including an ApiServiceException from the working-copy check, is
            // wrapped again with the team area name.
            throw new ApiServiceException(String.format("Failed to create new team area '%s'!", teamAreaName), e);
        }
    }

    @Override
    public ITeamArea createRootTeamArea(IProjectArea projectArea, String teamAreaName, @CheckForNull IDevelopmentLine developmentLine)
    {
        try
        {
            projectArea = (IProjectArea) getWorkingCopy(projectArea);
            ITeamArea newTeamArea = createTeamArea(projectArea, teamAreaName);

            final ITeamAreaHierarchy teamHierarchy = projectArea.getTeamAreaHierarchy();
            // The development line may be null and is passed on to addRoot as it is.
            teamHierarchy.addRoot(newTeamArea, developmentLine);

            final ITeamArea[] modifiedTeamAreas = saveTeamArea(projectArea, new ITeamArea[] { newTeamArea });
            // Only one team area is in the batch, so the saved new team area is at index 0.
            return modifiedTeamAreas[0];
        }
        catch (final Exception e)
        {
            throw new ApiServiceException(String.format("Failed to create new team area '%s'!", teamAreaName), e);
        }
    }

    @Override
    public ITeamArea createTeamArea(IProjectAreaHandle projectAreaHandle, String teamAreaName)
    {
        // Builds an unsaved item that is in no hierarchy yet; the caller must add it to a
        // hierarchy and save it, as the two create methods above do.
        ITeamArea newTeamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
        newTeamArea.setProjectArea(projectAreaHandle);
        newTeamArea.setName(teamAreaName);
        return newTeamArea;
    }

    @Override
    public List<ITeamArea> getChildTeamAreas(IProjectArea projectArea, ITeamAreaHandle parentTeamAreaHandle)
    {
        // The children are copied into a new list before being resolved into full team area items.
        final List<ITeamAreaHandle> teamAreaHandles = new ArrayList<>(projectArea.getTeamAreaHierarchy().getChildren(parentTeamAreaHandle));
        return getTeamAreasByHandle(teamAreaHandles);
    }

    @Override
    public List<ITeamArea> getRootTeamAreas(IProjectArea projectArea)
    {
        final List<ITeamAreaHandle> teamAreaHandles = new ArrayList<>(projectArea.getTeamAreaHierarchy().getRoots());
        return getTeamAreasByHandle(teamAreaHandles);
    }

    @Override
    public ITeamArea getTeamAreaByHandle(ITeamAreaHandle teamAreaHandle)
    {
        // A full profile loads every property of the team area, not just its handle.
        return (ITeamArea) resolverService.resolveAuditableHandle(teamAreaHandle, ItemProfile.createFullProfile(ITeamArea.ITEM_TYPE));
    }

    @Override
    public ITeamArea getTeamAreaByHierarchicalName(IProjectArea projectArea, String hierarchicalName)
    {
        // Prefixes the project area name, e.g. project "Proj" and name "Dev/UI" give
        // "Proj/Dev/UI"; String.valueOf turns a null name into "null".
        final String fullHierarchicalName = new StringBuilder(String.valueOf(projectArea.getName())).append('/').append(hierarchicalName).toString();
        return getTeamAreaByHierarchicalName(fullHierarchicalName);
    }

    @Override
    public ITeamArea getTeamAreaByHierarchicalName(String hierarchicalName)
    {
        try
        {
            // ensure that the given hierarchical name is conform to our expectations
            final String cleanHierarchicalName = hierarchicalName.replaceAll("/+", "/")
                    .replaceAll("(?:^/|/$)", "");
            // The cleanup above collapses slash runs and trims one leading and one trailing slash,
            // so "/Proj//Dev/" becomes "Proj/Dev".
            final StringBuilder encodedHierarchicalNameBuilder = new StringBuilder(cleanHierarchicalName.length());
            final StringTokenizer hierarchicalNameTokenizer = new StringTokenizer(cleanHierarchicalName, "/");
            // One segment or none means only a project area name was given, e.g. "Proj"; the
            // exception thrown here is caught below and wrapped once more.
            if (hierarchicalNameTokenizer.countTokens() <= 1)
            {
                throw new ApiServiceException(String.format("Invalid team area path '%s'! A team area path needs to " +
                        "consist of at least two elements: the project area name and a team area name.", hierarchicalName));
            }
            while (hierarchicalNameTokenizer.hasMoreTokens())
            {
                final String name = hierarchicalNameTokenizer.nextToken();
                if (encodedHierarchicalNameBuilder.length() > 0)
                {
                    encodedHierarchicalNameBuilder.append('/');
                }

                // Each segment is encoded on its own so the separating slashes survive; URLEncoder
                // writes a space as "+", which is turned into "%20", while a literal plus is
                // already "%2B" and is left alone, so "My Team" becomes "My%20Team".
                final String encodedName = URLEncoder.encode(name, "UTF-8")
                        .replace("+", "%20");
                encodedHierarchicalNameBuilder.append(encodedName);
            }
            // The result is cast to ITeamArea; a failed cast is wrapped like any other failure
            // below.
            return (ITeamArea) processServerService.findProcessArea(encodedHierarchicalNameBuilder.toString(), null);
        }
        catch (final Exception e)
        {
            throw new ApiServiceException(String.format("Failed to lookup team area '%s'!", hierarchicalName), e);
        }
    }

    @Override
    public List<ITeamArea> getTeamAreaByName(IProjectArea projectArea, String teamAreaName)
    {
        // Every team area of the project area is resolved and then filtered, so the cost grows
        // with the number of team areas, not with the matches.
        final List<ITeamAreaHandle> teamAreaHandles = projectArea.getTeamAreas();
        final List<ITeamArea> teamAreas = getTeamAreasByHandle(teamAreaHandles);
        final List<ITeamArea> result = new ArrayList<>();
        for (ITeamArea teamArea : teamAreas)
        {
            // Matching is exact and case-sensitive; null entries are skipped, and several team
            // areas with the same name all end up in the list, which is empty when none match.
            if (teamArea != null && teamAreaName.equals(teamArea.getName()))
            {
                result.add(teamArea);
            }
        }
        return result;
    }

    @Override
    public List<ITeamArea> getTeamAreasByHandle(List<ITeamAreaHandle> teamAreaHandles)
    {
        return resolverService.resolveAuditableHandles(teamAreaHandles, ItemProfile.createFullProfile(ITeamArea.ITEM_TYPE));
    }

    /**
     * An item that is already a working copy is returned as is, so edits already made on it are
     * not lost to a fresh copy.
     */
    private IProcessItem getWorkingCopy(final IProcessItem processItem)
    {
        if (processItem.isWorkingCopy())
        {
            return processItem;
        }
        else
        {
            return (IProcessItem) processItem.getWorkingCopy();
        }
    }

    /**
     * When a project area is given it is saved first in the same batch and left out of the result.
     * For example, 2 team areas give 3 process items, and copyOfRange(1, 3) returns 2 team areas.
     * Without a project area the caller's array itself is checked and saved.
     */
    @Override
    public ITeamArea[] saveTeamArea(@CheckForNull IProjectArea projectArea, ITeamArea[] teamAreas)
    {
        try
        {
            final boolean hasProjectArea = projectArea != null;
            final IProcessItem[] processItems;
            if (hasProjectArea)
            {
                processItems = new IProcessItem[teamAreas.length + 1];
                processItems[0] = projectArea;
                for (int i = 0; i < teamAreas.length; i++)
                {
                    processItems[i + 1] = teamAreas[i];
                }
            }
            else
            {
                // The caller's array is used directly, so every element must already be a working
                // copy.
                processItems = teamAreas;
            }
            assertWorkingCopy(processItems);
            // All items are saved in one call, and the client items are read by position to match
            // the array built above.
            final IItemsResponse itemsResponse = processServerService.saveProcessItems(processItems);
            final IItem[] clientItems = itemsResponse.getClientItems();
            if (hasProjectArea)
            {
                return Arrays.copyOfRange(clientItems, 1, processItems.length, ITeamArea[].class);
            }
            else
            {
                // Copying to processItems.length gives a result typed as ITeamArea[] rather than
                // the IItem[] from the response.
                return Arrays.copyOf(clientItems, processItems.length, ITeamArea[].class);
            }
        }
        catch (final Exception e)
        {
            throw new ApiServiceException("Failed to save team area(s)!", e);
        }
    }

    @Override
    public ITeamArea saveTeamArea(ITeamArea teamArea)
    {
        // No project area is saved here, so the given team area must already be a working copy or
        // the save fails.
        final ITeamArea[] modifiedTeamAreas = saveTeamArea(null, new ITeamArea[] { teamArea });
        return modifiedTeamAreas[0];
    }
}
