package com.prilaria.chain.vid50058;

/** Constants for the permissions declared in "AndroidManifest.xml". */
public final class Manifest {
	/** Names of the "AndroidManifest.xml:<permission />" tags. */
	public static final class permission {
		/**
		 * The permission name is the application package plus a suffix, and it must match the
		 * manifest declaration exactly.
		 */
		public static final String C2D_MESSAGE = "com.prilaria.chain.vid50058.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.prilaria.chain.vid50058.permission.MAPS_RECEIVE";
	}
}
