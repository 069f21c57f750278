/*
 * Holder for one voice recording: file path, duration, url and text, set once by the
 * package-private constructor.
 */
package com.evmeren.rxjh;

public class RecordMessage{
    public String filePath;
    public long voiceDuration;
    public String url;
    public String text;

    RecordMessage(String _filePath, long _voiceDuration, String _url, String _text)
    {
        filePath = _filePath;
        voiceDuration = _voiceDuration;
        url = _url;
        text = _text;
    }
}
