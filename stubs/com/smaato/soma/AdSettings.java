/* Stand-in for the SOMA ad settings: the ids and banner size a load would ask for. */
package com.smaato.soma;

public class AdSettings {
    long adspaceId, publisherId;
    int bannerHeight, bannerWidth;

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }
}
