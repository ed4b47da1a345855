// Stand-in for the analytics service that the reminder screens and the call-message list flush
// when they pause. That service is not part of this build: nothing is collected, so there is
// nothing to send.
package com.sollevex.analytics;

public class Analytics {

	public static void flush() {
	}
}
