/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;

/** Stores and reads content. */
public interface IContentService {

    /** Writes the bytes of stored content to out. */
    void retrieveContent(IContent content, OutputStream out) throws TeamRepositoryException, IOException;

    /**
     * Stores the bytes of in and returns the content. predecessor is always null here; size and
     * hash, when given, must match the bytes read.
     */
    IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream in,
            long size, UUID predecessor, HashCode hash) throws TeamRepositoryException;

    /** A folder for temporary files. */
    String getTemporaryDirectoryPath();
}
