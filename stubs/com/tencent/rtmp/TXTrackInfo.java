// Stand-in for Tencent's track description, whose SDK no registry serves.
package com.tencent.rtmp;

public class TXTrackInfo {
    int trackIndex;
    int trackType;
    String name;
    boolean isSelected;
    boolean isExclusive;
    boolean isInternal;

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public int getTrackType() {
        return this.trackType;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isExclusive() {
        return this.isExclusive;
    }

    public boolean isInternal() {
        return this.isInternal;
    }
}
