/* Stand-in for the SOMA exception an ad listener may throw. */
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
