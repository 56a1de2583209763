/*
 * Declares two service type constants, VERTIFI and MISNAP.
 */
package com.cylavel.mfm.rdc;

public enum ServiceType {
	VERTIFI,
	MISNAP
}
