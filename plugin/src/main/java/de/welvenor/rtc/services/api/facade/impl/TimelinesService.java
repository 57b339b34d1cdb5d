/*
 * Creates and looks up timelines (development lines) and their iterations in project areas. Each
 * create method builds a new item, attaches it to working copies of its owners, and saves new item
 * and owners in one saveProcessItems call with the new item listed first, returning the first
 * client item. Lookups resolve handles through the resolver service; path lookups find a timeline
 * by name or id and then descend one iteration level per path segment, resolving each level's
 * children from the repository. Archived timelines and iterations are dropped unless
 * includeArchived is set, and the project area is fetched through the API service's project area
 * service on each call.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.ITimelinesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

public class TimelinesService implements ITimelinesService
{
    /**
     * Kept, unlike in a plain facade, because getDevelopmentLines asks it for the project area
     * service on every call.
     */
    private final IApiService apiService;
    private final IProcessServerService processServerService;
    private final IResolverService resolverService;

    TimelinesService(final IApiService apiService)
    {
        this.apiService = apiService;
        this.processServerService = apiService.getRtcService(IProcessServerService.class);
        this.resolverService = apiService.getResolverService();
    }

    @Override
    public IDevelopmentLine createDevelopmentLine(final IProjectArea projectArea, final String id, final String name, @CheckForNull final Date startDate, @CheckForNull final Date endDate)
    {
        try
        {
            final IDevelopmentLine developmentLine = (IDevelopmentLine) IDevelopmentLine.ITEM_TYPE.createItem();
            // A working copy is always taken here, even if the project area already is one, and
            // the new timeline points at that copy.
            final IProjectArea projectAreaCopy = (IProjectArea) projectArea.getWorkingCopy();
            developmentLine.setProjectArea(projectAreaCopy);
            developmentLine.setId(id);
            developmentLine.setName(name);
            // A null date is not set at all, so the item keeps whatever start or end it has by
            // default.
            if (startDate != null)
            {
                developmentLine.setStartDate(startDate);
            }
            if (endDate != null)
            {
                developmentLine.setEndDate(endDate);
            }
            // Adding the timeline to the project area copy makes it part of the project area's
            // timelines; both are saved together below.
            projectAreaCopy.addDevelopmentLine(developmentLine);
            // The new timeline comes first in the batch so that getFirstClientItem returns it
            // rather than the project area.
            final IItemsResponse itemsResponse = processServerService.saveProcessItems(new IProcessItem[] { developmentLine, projectAreaCopy });
            return (IDevelopmentLine) itemsResponse.getFirstClientItem();
        }
        catch (final Exception e)
        {
            throw new ApiServiceException(String.format("Failed to create development line '%s' with id '%s'!", name, id), e);
        }
    }

    @Override
    public IIteration createIteration(final IDevelopmentLine developmentLine, final String id, final String name, @CheckForNull final IIterationTypeHandle iterationTypeHandle, @CheckForNull final Date startDate, @CheckForNull final Date endDate)
    {
        try
        {
            final IDevelopmentLine developmentLineCopy = (IDevelopmentLine) developmentLine.getWorkingCopy();
            final IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
            // A null parent makes this a top-level iteration of the timeline.
            iteration.setParent(null);
            iteration.setId(id);
            iteration.setName(name);
            if (iterationTypeHandle != null)
            {
                iteration.setIterationType(iterationTypeHandle);
            }
            if (startDate != null)
            {
                iteration.setStartDate(startDate);
            }
            if (endDate != null)
            {
                iteration.setEndDate(endDate);
            }
            iteration.setDevelopmentLine(developmentLineCopy);
            // Registering the iteration on the timeline copy lists it as a top-level iteration;
            // the timeline copy is saved with it.
            developmentLineCopy.addIteration(iteration);
            // The iteration comes first so the saved iteration is the returned item.
            final IItemsResponse itemsResponse = processServerService.saveProcessItems(new IProcessItem[] { iteration, developmentLineCopy });
            return (IIteration) itemsResponse.getFirstClientItem();
        }
        catch (final Exception e)
        {
            throw new ApiServiceException(String.format("Failed to create iteration '%s' with id '%s'!", name, id), e);
        }
    }

    @Override
    public IIteration createIteration(final IIteration parentIteration, final String id, final String name, @CheckForNull final IIterationTypeHandle iterationTypeHandle, @CheckForNull final Date startDate, @CheckForNull final Date endDate)
    {
        try
        {
            // A parent without a timeline is rejected; this exception, like the one below, is
            // raised inside the try and so is wrapped again with the new iteration's name.
            final IDevelopmentLineHandle developmentLineHandle = parentIteration.getDevelopmentLine();
            if (developmentLineHandle == null)
            {
                throw new ApiServiceException(String.format("Invalid iteration '%s'! The timeline may not be null!", parentIteration.getName()));
            }
            // The timeline is resolved from the repository because the parent only holds its
            // handle, and a working copy of the full item is needed to save it.
            final IDevelopmentLine developmentLine = getDevelopmentLineByHandle(developmentLineHandle);
            if (developmentLine == null)
            {
                throw new ApiServiceException(String.format("Invalid iteration '%s'! The timeline may not be null!", parentIteration.getName()));
            }

            final IDevelopmentLine developmentLineCopy = (IDevelopmentLine) developmentLine.getWorkingCopy();
            final IIteration parentIterationCopy = (IIteration) parentIteration.getWorkingCopy();
            final IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
            iteration.setId(id);
            iteration.setName(name);
            if (iterationTypeHandle != null)
            {
                iteration.setIterationType(iterationTypeHandle);
            }
            if (startDate != null)
            {
                iteration.setStartDate(startDate);
            }
            if (endDate != null)
            {
                iteration.setEndDate(endDate);
            }
            iteration.setDevelopmentLine(developmentLineCopy);
            // The child is linked to the parent copy rather than added to the timeline's top-level
            // list, yet it still points at the timeline copy.
            iteration.setParent(parentIterationCopy);
            parentIterationCopy.addChild(iteration);
            // Iteration, parent and timeline are saved in one batch with the new iteration first
            // so it is the returned item.
            final IItemsResponse itemsResponse = processServerService.saveProcessItems(new IProcessItem[] { iteration, parentIterationCopy, developmentLineCopy });
            return (IIteration) itemsResponse.getFirstClientItem();
        }
        catch (final Exception e)
        {
            throw new ApiServiceException(String.format("Failed to create iteration '%s' with id '%s'!", name, id), e);
        }
    }

    /**
     * Drops null entries as well as archived iterations and keeps the order of the rest.
     */
    private IIteration[] filterArchivedIterations(final IIteration[] iterations)
    {
        final List<IIteration> iterationList = new ArrayList<IIteration>();
        for (final IIteration iteration : iterations)
        {
            if (iteration != null && !iteration.isArchived())
            {
                iterationList.add(iteration);
            }
        }
        return iterationList.toArray(new IIteration[iterationList.size()]);
    }

    @Override
    @CheckForNull
    public IDevelopmentLine getDevelopmentLineByHandle(final IDevelopmentLineHandle developmentLineHandle)
    {
        // A single handle is resolved through the array method; an empty result gives null instead
        // of an exception.
        final IDevelopmentLine[] timelines = getDevelopmentLinesByHandle(new IDevelopmentLineHandle[] { developmentLineHandle });
        return timelines.length > 0 ? timelines[0] : null;
    }

    @Override
    public IDevelopmentLine getDevelopmentLineById(final IProjectAreaHandle projectAreaHandle, final String id, final boolean includeArchived)
    {
        final IDevelopmentLine[] developmentLines = getDevelopmentLines(projectAreaHandle, includeArchived);
        for (final IDevelopmentLine developmentLine : developmentLines)
        {
            // The first timeline with exactly this id wins; null entries are skipped.
            if (developmentLine != null && developmentLine.getId().equals(id))
            {
                return developmentLine;
            }
        }
        // Null is returned both when no id matches and when the project area has no timelines.
        return null;
    }

    @Override
    public IDevelopmentLine getDevelopmentLineByName(final IProjectAreaHandle projectAreaHandle, final String name, final boolean includeArchived)
    {
        final IDevelopmentLine[] developmentLines = getDevelopmentLines(projectAreaHandle, includeArchived);
        for (final IDevelopmentLine developmentLine : developmentLines)
        {
            // The first timeline with exactly this name wins; matching is case-sensitive.
            if (developmentLine != null && developmentLine.getName().equals(name))
            {
                return developmentLine;
            }
        }
        return null;
    }

    @Override
    public IDevelopmentLine[] getDevelopmentLines(final IProjectAreaHandle projectAreaHandle, final boolean includeArchived)
    {
        try
        {
            // The project area is resolved anew on every call, so the timeline handles reflect the
            // repository state at that moment.
            final IProjectArea projectArea = apiService.getProjectAreaService().getProjectAreaByHandle(projectAreaHandle);
            final IDevelopmentLineHandle[] developmentLineHandles = projectArea.getDevelopmentLines();
            // A project area without timelines gives an empty array without going to the resolver.
            if (developmentLineHandles == null || developmentLineHandles.length == 0)
            {
                return new IDevelopmentLine[0];
            }
            final IDevelopmentLine[] developmentLinesByHandle = getDevelopmentLinesByHandle(developmentLineHandles);
            // Copying to the same length yields an array typed as IDevelopmentLine[].
            final IDevelopmentLine[] developmentLines = Arrays.copyOf(developmentLinesByHandle, developmentLinesByHandle.length, IDevelopmentLine[].class);
            if (includeArchived)
            {
                // With includeArchived the array is returned unfiltered, so any null entries from
                // the resolver stay in it.
                return developmentLines;
            }
            final List<IDevelopmentLine> developmentLinesList = new ArrayList<IDevelopmentLine>();
            for (final IDevelopmentLine developmentLine : developmentLines)
            {
                // Only the filtered path removes null entries along with archived timelines.
                if (developmentLine != null && !developmentLine.isArchived())
                {
                    developmentLinesList.add(developmentLine);
                }
            }
            return developmentLinesList.toArray(new IDevelopmentLine[developmentLinesList.size()]);
        }
        catch (final Exception e)
        {
            throw new ApiServiceException("Failed to get development lines from project area.", e);
        }
    }

    @Override
    public IDevelopmentLine[] getDevelopmentLinesByHandle(final IDevelopmentLineHandle[] developmentLineHandles)
    {
        return resolverService.resolveItemHandlesAsArray(developmentLineHandles, IDevelopmentLine.class);
    }

    @Override
    public IIteration getIterationByHandle(final IIterationHandle iterationHandle)
    {
        // Takes the single element of the one-handle resolve.
        return getIterationsByHandle(new IIterationHandle[] { iterationHandle })[0];
    }

    @Override
    public IIteration getIterationByHierarchicalId(final IProjectAreaHandle projectAreaHandle, final String iterationHierarchicalId, final boolean includeArchived)
    {
        // Passing false makes the path segments match ids instead of names.
        return getIterationByPath(projectAreaHandle, iterationHierarchicalId, includeArchived, false);
    }

    @Override
    public IIteration getIterationByHierarchicalName(final IProjectAreaHandle projectAreaHandle, final String iterationHierarchicalName, final boolean includeArchived)
    {
        return getIterationByPath(projectAreaHandle, iterationHierarchicalName, includeArchived, true);
    }

    private IIteration getIterationByPath(final IProjectAreaHandle projectAreaHandle, final String iterationPath, final boolean includeArchived, final boolean isNameBasedPath)
    {
        // Leading and trailing slash runs are trimmed and the rest split on slash runs, so
        // "/Main//Sprint 1/" gives ["Main", "Sprint 1"]; there is no try here, so the exception
        // below reaches the caller unwrapped.
        final String[] iterationPathComponents = iterationPath.replaceAll("(?:^/+|/+$)", "").split("/+");
        // The first component names the timeline and each following one a deeper iteration level,
        // so a timeline alone is rejected.
        if (iterationPathComponents.length < 2)
        {
            throw new ApiServiceException(String.format("Invalid iteration path '%s'. An iteration path needs a least two elements, a timeline and an iteration.", iterationPath));
        }

        final IDevelopmentLine developmentLine;
        if (isNameBasedPath)
        {
            developmentLine = getDevelopmentLineByName(projectAreaHandle, iterationPathComponents[0], includeArchived);
        }
        else
        {
            developmentLine = getDevelopmentLineById(projectAreaHandle, iterationPathComponents[0], includeArchived);
        }
        // An unknown timeline yields null rather than an exception.
        if (developmentLine == null)
        {
            return null;
        }

        String currentIterationPathComponent = null;
        IIteration currentIteration = null;
        String childIterationPathComponent = null;

        // Starts with the top-level iterations; for "Main/Release 1/Sprint 2", i=1 finds "Release
        // 1" among them, then its children become the candidates and i=2 finds "Sprint 2" there.
        IIteration[] childIterations = getIterationsOfDevelopmentLine(developmentLine, includeArchived);
        for (int i = 1; i < iterationPathComponents.length; i++)
        {
            currentIterationPathComponent = iterationPathComponents[i];
            currentIteration = null;
            for (final IIteration childIteration : childIterations)
            {
                if (childIteration == null)
                {
                    continue;
                }
                childIterationPathComponent = isNameBasedPath ? childIteration.getName() : childIteration.getId();
                if (currentIterationPathComponent.equals(childIterationPathComponent))
                {
                    currentIteration = childIteration;
                    // The children are filtered with the same archived flag, so an archived
                    // iteration inside the path makes the path unresolvable unless includeArchived
                    // is set.
                    childIterations = getIterationsOfIteration(currentIteration, includeArchived);
                    break;
                }
            }
            // An unmatched level ends the walk at once with null.
            if (currentIteration == null)
            {
                return currentIteration;
            }
        }
        return currentIteration;
    }

    @Override
    public IIteration[] getIterationsByHandle(final IIterationHandle[] iterationHandles)
    {
        // A full profile loads every property of each iteration.
        return resolverService.resolveAuditableHandlesAsArray(iterationHandles, ItemProfile.createFullProfile(IIteration.ITEM_TYPE), IIteration.class);
    }

    @Override
    public IIteration[] getIterationsOfDevelopmentLine(final IDevelopmentLineHandle developmentLineHandle, final boolean includeArchived)
    {
        // Unlike getDevelopmentLineByHandle, an unresolvable timeline throws here, and not wrapped
        // since there is no try.
        final IDevelopmentLine developmentLine = getDevelopmentLineByHandle(developmentLineHandle);
        if (developmentLine == null)
        {
            throw new ApiServiceException("Failed to resolve development line from repository!");
        }
        // Only the top-level iteration handles of the timeline are resolved, not deeper levels.
        final IIterationHandle[] iterationHandles = developmentLine.getIterations();
        final IIteration[] iterations = getIterationsByHandle(iterationHandles);
        return includeArchived ? iterations : filterArchivedIterations(iterations);
    }

    @Override
    public IIteration[] getIterationsOfIteration(final IIterationHandle iterationHandle, final boolean includeArchived)
    {
        final IIteration iteration = getIterationByHandle(iterationHandle);
        if (iteration == null)
        {
            throw new ApiServiceException("Failed to resolve iteration from repository!");
        }
        // Only direct children are returned; deeper levels need further calls, as
        // getIterationByPath makes.
        final IIterationHandle[] iterationHandles = iteration.getChildren();
        final IIteration[] iterations = getIterationsByHandle(iterationHandles);
        return includeArchived ? iterations : filterArchivedIterations(iterations);
    }

    @Override
    public IIterationType[] getIterationTypes(final IProjectAreaHandle projectAreaHandle)
    {
        try
        {
            // Iteration types include those inherited by the project area; failures are wrapped as
            // ApiServiceException.
            return processServerService.getInheritedIterationTypes(projectAreaHandle);
        }
        catch (final Exception e)
        {
            throw new ApiServiceException("Failed to get iteration types from project area!", e);
        }
    }
}
