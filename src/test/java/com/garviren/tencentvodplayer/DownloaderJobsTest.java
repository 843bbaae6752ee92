/*
 * Drives each downloader job through Host.call as JS would and checks both the replies and the
 * files on disk. Most tests begin with initDownloader, which points docPath at a temp folder and
 * sets the download path to /dl. They then fetch file urls made by source, and download blocks
 * until the record's state reaches 3 or more. Event checks keep one listener's Replies alive and
 * use eventTypes, which waits until a given final event for the url has arrived.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * One test a job of the RYVodDownloader module. Downloads are of file urls with real bytes.
 */
public class DownloaderJobsTest extends HostTestSupport {

    @Test
    public void initCreatesDocPath() throws Exception {
        initDownloader();
        assertTrue(new File(this.docPath).isDirectory());
    }

    @Test
    public void listenerSendsEventsUntilRemoved() throws Exception {
        RYVodDownloader downloader = initDownloader();
        // The first reply is setDownloadListener's own status; events are appended after it.
        Replies events = listen(downloader, "setDownloadListener", "{}");
        assertStatus(events.get(0));
        String url = source("a.bin", 10);
        download(url);
        // A 10-byte file is expected to yield start, one progress, then finish, so finish is at
        // index 2.
        assertEquals("onDownloadFinish", eventTypes(events, url, "onDownloadFinish").get(2));
        assertStatus(call(downloader, "removeDownloadListener", "{}"));
        String quiet = source("b.bin", 10);
        download(quiet);
        // After removal, b.bin adds nothing. The list holds the status reply plus a.bin's events,
        // so size minus one equals a.bin's event count.
        assertEquals(events.size() - 1, eventTypes(events, url, "onDownloadFinish").size());
    }

    @Test
    public void downloadPathIsCreatedUnderDocPath() throws Exception {
        assertStatus(call(initDownloader(), "setDownloadPath", "{'path':'/videos'}"));
        // The path /videos is placed under docPath rather than at the root.
        assertTrue(new File(this.docPath + "/videos").isDirectory());
    }

    @Test
    public void startDownloadWithUrlDownloadsTheFileWithEvents() throws Exception {
        RYVodDownloader downloader = initDownloader();
        Replies events = listen(downloader, "setDownloadListener", "{}");
        // At 20000 bytes the file is large enough that a progress event is expected before finish.
        String url = source("movie.mp4", 20000);
        JSONObject reply = download(url);
        assertStatus(reply);
        assertEquals(url, reply.getJSONObject("mediaInfo").getString("url"));
        List<String> types = eventTypes(events, url, "onDownloadFinish");
        assertEquals("onDownloadStart", types.get(0));
        assertEquals("onDownloadProgress", types.get(1));
        assertEquals("onDownloadFinish", types.get(types.size() - 1));
        // The copy under docPath/dl must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(this.tmp.getRoot(), "movie.mp4").toPath()),
                Files.readAllBytes(new File(this.docPath + "/dl/movie.mp4").toPath()));
    }

    @Test
    public void startDownloadIsBehindServerAuth() throws Exception {
        // init replies with status even though the server refuses; the refusal surfaces on the
        // next call.
        assertStatus(initWithServerAuth(this.host.downloader, "{'docPath':'" + this.docPath + "'}"));
        assertCode(110, NOT_REGISTERED, call(this.host.downloader, "startDownload", "{'appId':1,'fileId':'f','pSign':'p'}"));
    }

    @Test
    public void stopForgetsTheUrlAndRefusesAnUnknownFileId() throws Exception {
        RYVodDownloader downloader = initDownloader();
        String url = source("a.bin", 10);
        download(url);
        // Stopping removes the record, so the delete that follows finds no download and gets 110.
        assertStatus(call(downloader, "stopDownloadWithUrl", "{'url':'" + url + "'}"));
        assertCode(110, "url没有对应的下载", call(downloader, "deleteDownloadMediaInfoWithUrl", "{'url':'" + url + "'}"));
        assertCode(110, "fileId没有对应的下载信息", call(downloader, "stopDownload", "{'fileId':'f'}"));
    }

    @Test
    public void deleteRemovesTheRecordAndFile() throws Exception {
        RYVodDownloader downloader = initDownloader();
        String url = source("a.bin", 10);
        download(url);
        JSONObject reply = call(downloader, "deleteDownloadMediaInfoWithUrl", "{'url':'" + url + "'}");
        assertStatus(reply);
        assertFalse(new File(this.docPath + "/dl/a.bin").exists());
        // A missing record is not an error for the query: it replies with an empty mediaInfo.
        assertEquals(new JSONObject(), call(downloader, "getDownloadMediaInfoWithUrl", "{'url':'" + url + "'}").getJSONObject("mediaInfo"));
        assertCode(110, "fileId没有对应的下载", call(downloader, "deleteDownloadMediaInfo", "{'fileId':'f'}"));
    }

    @Test
    public void queriesShowTheFinishedFile() throws Exception {
        RYVodDownloader downloader = initDownloader();
        String url = source("a.bin", 3000);
        download(url);
        JSONObject info = call(downloader, "getDownloadMediaInfoWithUrl", "{'url':'" + url + "'}").getJSONObject("mediaInfo");
        // A finished download reports state 4, isDownloadFinished true and its full 3000 bytes.
        assertEquals(4, info.getIntValue("downloadState"));
        assertEquals(true, info.get("isDownloadFinished"));
        assertEquals(3000, info.getLongValue("size"));
        assertTrue(call(downloader, "getDownloadMediaInfoList", "{}").getJSONArray("mediaInfoList").contains(info));
        // An unknown fileId gets status with an empty mediaInfo, unlike stop and delete, which
        // refuse it.
        JSONObject byFileId = call(downloader, "getDownloadMediaInfo", "{'appId':1,'fileId':'none','quality':0}");
        assertStatus(byFileId);
        assertEquals(new JSONObject(), byFileId.getJSONObject("mediaInfo"));
    }

    @Test
    public void encryptHexStringHls() throws Exception {
        JSONObject reply = call(initDownloader(), "encryptHexStringHls", "{'originHexStr':'00ff'}");
        assertStatus(reply);
        // Checks only that the result is lowercase hex, not its value.
        assertTrue(reply.getString("hexString").matches("[0-9a-f]+"));
    }

    @Test
    public void destroy() throws Exception {
        assertStatus(call(initDownloader(), "destroy", "{}"));
    }
}
