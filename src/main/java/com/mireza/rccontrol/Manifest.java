/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.mireza.rccontrol;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.mireza.rccontrol.permission.C2D_MESSAGE";
	}

}
