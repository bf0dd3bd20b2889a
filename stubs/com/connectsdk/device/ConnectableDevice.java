// Stand-in for Connect SDK's ConnectableDevice: a UPnP/DLNA TV given by the URL of its
// AVTransport control point. Its MediaPlayer capability really sends the SOAP actions
// SetAVTransportURI (with DIDL-Lite title and subtitle) and Play to that URL.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ConnectableDevice {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private final String friendlyName;
    private final String controlUrl;
    private final boolean srtSubtitles;

    public ConnectableDevice(String friendlyName, String controlUrl, boolean srtSubtitles) {
        this.friendlyName = friendlyName;
        this.controlUrl = controlUrl;
        this.srtSubtitles = srtSubtitles;
    }

    public String getFriendlyName() { return friendlyName; }
    /**
     * Returns the control URL passed to the constructor, where Connect SDK's device returns its IP
     * address; DiscoveryManager keys devices by this value.
     */
    public String getIpAddress() { return controlUrl; }

    public boolean hasCapability(String capability) {
        // Answers only from the constructor flag: video play is always true and SRT only when
        // srtSubtitles is set, while Connect SDK asks the device's discovered services.
        return capability.equals("MediaPlayer.Play.Video") || (srtSubtitles && capability.equals(MediaPlayer.Subtitle_SRT));
    }

    @SuppressWarnings("unchecked")
    public <T> T getCapability(Class<T> type) {
        // Serves MediaPlayer only, as this object's play method; any other type gives null.
        return type == MediaPlayer.class ? (T) (MediaPlayer) this::play : null;
    }

    private void play(MediaInfo media, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                soap("SetAVTransportURI", "<CurrentURI>" + escape(media.getUrl()) + "</CurrentURI><CurrentURIMetaData>"
                        + escape(didl(media)) + "</CurrentURIMetaData>");
                soap("Play", "<Speed>1</Speed>");
                main.post(() -> listener.onSuccess(new MediaPlayer.MediaLaunchObject()));
            } catch (Exception e) {
                main.post(() -> listener.onError(new ServiceCommandError(String.valueOf(e.getMessage()))));
            }
        }).start();
    }

    private static String didl(MediaInfo media) {
        StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns:sec=\"http://www.sec.co.kr/\"><item id=\"1000\" parentID=\"0\" restricted=\"0\">");
        xml.append("<dc:title>").append(escape(media.getTitle())).append("</dc:title>");
        xml.append("<dc:description>").append(escape(media.getDescription())).append("</dc:description>");
        xml.append("<res protocolInfo=\"http-get:*:").append(media.getMimeType()).append(":*\">")
                .append(escape(media.getUrl())).append("</res>");
        if (media.getSubtitleInfo() != null) {
            String type = media.getSubtitleInfo().getMimeType().endsWith("vtt") ? "vtt" : "srt";
            xml.append("<sec:CaptionInfoEx sec:type=\"").append(type).append("\">")
                    .append(escape(media.getSubtitleInfo().getUrl())).append("</sec:CaptionInfoEx>");
        }
        xml.append("<upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>");
        return xml.toString();
    }

    private void soap(String action, String arguments) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
                + AV_TRANSPORT + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(controlUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code / 100 != 2) throw new IllegalStateException(action + " failed: HTTP " + code);
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
