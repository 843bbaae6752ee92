// Stand-in for Tencent's live player, whose SDK no registry serves; only its snapshot listener is
// used.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePlayer {
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
