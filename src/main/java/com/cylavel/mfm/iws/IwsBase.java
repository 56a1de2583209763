/*
 * Empty subclass of RequestScope; it inherits all behaviour and adds none.
 */
package com.cylavel.mfm.iws;

import com.cylavel.common.system.RequestScope;

public class IwsBase extends RequestScope {
}
