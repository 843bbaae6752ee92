// Stand-in for Tencent's bitrate description, whose SDK no registry serves.
package com.tencent.rtmp;

public class TXBitrateItem {
    public int index;
    public int width;
    public int height;
    public int bitrate;
}
