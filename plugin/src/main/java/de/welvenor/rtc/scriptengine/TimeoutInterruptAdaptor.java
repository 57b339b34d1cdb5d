package de.welvenor.rtc.scriptengine;

public class TimeoutInterruptAdaptor implements IScriptInterruptAdaptor {

	long startTime;
	final long timeout;

	/**
	 * @param timeoutInMs maximum script run-time in milliseconds; zero or less disables the timeout.
	 */
	public TimeoutInterruptAdaptor(long timeoutInMs) {
		this.timeout = timeoutInMs;
	}
	
	@Override
	public boolean isInterrupted() {
		// Before onScriptStart, startTime is 0, so no timeout applies yet.
		if (startTime <= 0 || timeout <= 0) {
			return false;
		}else {
			// check if execution duration exceeded the timeout.
			long deltaTime = System.currentTimeMillis() - startTime;
			// Strictly greater: with 5000 ms, 5001 elapsed ms interrupts, 5000 does not.
			if (deltaTime > timeout) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onScriptStart() {
		startTime = System.currentTimeMillis();
	}
	
}
