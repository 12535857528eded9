/* Stand-in for the SOMA result of a banner load. */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();

    String getErrorMessage();
}
