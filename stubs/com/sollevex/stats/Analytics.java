// Stand-in for the analytics service that the call-message list flushes when it pauses. That
// service is not part of this build: nothing is collected, so there is nothing to send.
package com.sollevex.stats;

public class Analytics {

	public static void flush() {
	}
}
