/*
 * A single method hands on one engine event, wrapped as a Protocol.
 */
package com.lansato.sip.network;

public interface ExecCmdInterface {
	void add(Protocol p);
}
