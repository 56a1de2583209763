// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla.logging;

public enum LogType {
    INFO, ERROR
}
