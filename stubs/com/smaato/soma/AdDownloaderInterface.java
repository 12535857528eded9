/* Stand-in for the SOMA ad downloader named by AdListenerInterface. */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
