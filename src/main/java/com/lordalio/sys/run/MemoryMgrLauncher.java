/*
 * Prepares the memory manager's data, then runs the manager itself on the shared pool.
 */
package com.lordalio.sys.run;

public class MemoryMgrLauncher implements Runnable {

	@Override
	public void run() {
		LaunchProcess.getMemoryMgr().setDataStructure();
		LaunchProcess.getExecutor().execute(LaunchProcess.getMemoryMgr());
	}
}
