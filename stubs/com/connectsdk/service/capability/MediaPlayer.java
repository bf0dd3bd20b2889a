// Stand-in for Connect SDK's MediaPlayer capability: a TV that plays a media URL.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.command.ServiceCommandError;

public interface MediaPlayer {
    String Subtitle_SRT = "MediaPlayer.Subtitle.SRT";

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    class MediaLaunchObject {
    }

    interface LaunchListener {
        void onSuccess(MediaLaunchObject object);

        void onError(ServiceCommandError error);
    }
}
