/* Stand-in for the SOMA status of a banner load. */
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
