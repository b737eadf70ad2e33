/*
 * Hands Runnables to the shared handler held by TTTalkApplication, either at once or after a
 * delay, and can withdraw them before they run.
 */
package com.lorsatix.newcllay;

public class AndroidRunOnUIthread 
{

	public static void RunOnUIThread(Runnable runnableCode)
	{
		//이것도 쓰레드 쓰는 방법중 하나이다. 이 쓰레드에 실행시킨다. 
		RunOnUIThread(runnableCode, 0);
	}
	
	public static void RunOnUIThread(Runnable runnableCode, long delayMillis)
	{
		// A delay of exactly zero uses post; any other value, including a negative one, goes
		// through postDelayed.
		if(delayMillis == 0)
		{
			TTTalkApplication.applicationHandler.post(runnableCode);
		}
		else
		{
			TTTalkApplication.applicationHandler.postDelayed(runnableCode, delayMillis);
		}
	}
	
	public static void CancelRunOnUIThread(Runnable runnableCode)
	{
		// Removes only pending posts of this same Runnable instance; a run already in progress is
		// not stopped.
		TTTalkApplication.applicationHandler.removeCallbacks(runnableCode);
	}
}
