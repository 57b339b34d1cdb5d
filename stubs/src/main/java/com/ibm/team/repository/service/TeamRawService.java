/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.repository.common.transport.ITeamRestService;

/** Base of a REST service: the host hands each POST request to {@link #perform_POST}. */
public abstract class TeamRawService extends AbstractService implements ITeamRestService {

    /** Answers 405 (method not allowed) unless a subclass handles POST. */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
}
