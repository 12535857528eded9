/* Stand-in for the SOMA error codes of a banner load. */
package com.smaato.soma;

public enum ErrorCode {
    NO_AD_AVAILABLE, NO_CONNECTION_ERROR
}
