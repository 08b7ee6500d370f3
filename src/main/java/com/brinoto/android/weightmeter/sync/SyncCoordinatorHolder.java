/*
 * Holds the single SyncCoordinator, created when this class is first loaded.
 */
package com.brinoto.android.weightmeter.sync;

/**
 * Lazy singleton holder.
 */
class SyncCoordinatorHolder {
	
    public static final SyncCoordinator instance = new SyncCoordinator();
    
}
