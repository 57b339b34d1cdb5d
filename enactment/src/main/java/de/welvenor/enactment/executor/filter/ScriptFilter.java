/*
 * Script filter; ACCEPT_ALL lets every script through to execution.
 */
package de.welvenor.enactment.executor.filter;

import de.welvenor.enactment.message.scripting.Script;

/** A filter of scripts. */
public interface ScriptFilter extends Filter<Script> {

    ScriptFilter ACCEPT_ALL = script -> true;
}
