// Stand-in for the Facebook SDK (com.facebook.LoggingBehavior): what its debug log shows.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
