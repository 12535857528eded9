/* Stand-in for the SOMA exception a landing-page listener may throw. */
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {
}
