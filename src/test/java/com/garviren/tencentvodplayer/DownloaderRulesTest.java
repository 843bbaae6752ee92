/*
 * Covers the error paths the downloader's jobs rest on: a 110 reply with a message for each
 * missing parameter, 911 when a download cannot start, and an onDownloadError event when the
 * source is missing. It also checks the data model's quality and state mappings. The mapping test
 * starts SDK downloads directly through TXVodDownloadManager to get media info objects, and forces
 * an unknown state into one by reflection.
 */
package com.garviren.tencentvodplayer;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadManager;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The rules the downloader's jobs rest on: parameter checks, failures, error events and the data
 * model's mappings.
 */
public class DownloaderRulesTest extends HostTestSupport {

    @Test
    public void initChecksItsParameters() throws Exception {
        RYVodDownloader downloader = this.host.downloader;
        // docPath is present, so the missing appId is the only fault reported.
        assertCode(110, "启用isServerAuth设置时appId参数为必填", call(downloader, "init", "{'isServerAuth':true,'docPath':'" + this.docPath + "'}"));
        // Empty options fail on docPath first.
        assertCode(110, "docPath为必填项, 必须为plus.io.convertLocalFileSystemURL('_doc')的系统路径", call(downloader, "init", "{}"));
    }

    @Test
    public void methodsCheckTheirParameters() throws Exception {
        RYVodDownloader downloader = initDownloader();
        // Each row is a method, its options and the expected message. startDownloadWithUrl fails
        // without userName even when a url is given, and getDownloadMediaInfo fails without appId
        // even when a fileId is given.
        String[][] checks = {{"setDownloadPath", "{}", "path参数为必填"},
                {"startDownloadWithUrl", "{'url':'file:/a'}", "url和userName参数为必填"},
                {"stopDownloadWithUrl", "{}", "url参数为必填"}, {"stopDownload", "{}", "fileId参数为必填"},
                {"deleteDownloadMediaInfoWithUrl", "{}", "url参数为必填"}, {"deleteDownloadMediaInfo", "{}", "fileId参数为必填"},
                {"getDownloadMediaInfo", "{'fileId':'f'}", "appId和fileId参数为必填"},
                {"getDownloadMediaInfoWithUrl", "{}", "url参数为必填"}, {"encryptHexStringHls", "{}", "originHexStr参数为必填"}};
        for (String[] check : checks) {
            assertCode(110, check[2], call(downloader, check[0], check[1]));
        }
    }

    @Test
    public void aDownloadThatCannotStartFailsWith911() throws Exception {
        // An empty url passes the presence check, since the reply is 911 rather than 110, and the
        // SDK then cannot start.
        assertCode(911, "开始下载失败", call(initDownloader(), "startDownloadWithUrl", "{'url':'','userName':'u'}"));
    }

    @Test
    public void aFailedDownloadSendsAnErrorEvent() throws Exception {
        Replies events = listen(initDownloader(), "setDownloadListener", "{}");
        // A file url to a file that was never written.
        String url = this.tmp.getRoot().toURI() + "missing.mp4";
        download(url);
        // Only waits until the error event has come; the list itself is not used.
        eventTypes(events, url, "onDownloadError");
        JSONObject error = events.stream().filter(e -> "onDownloadError".equals(e.getString("eventType"))).findFirst().get();
        assertEquals(-1, error.getIntValue("code"));
        // The error event carries code -1 and state 3, which awaitEnded counts as ended.
        assertEquals(3, error.getJSONObject("mediaInfo").getIntValue("downloadState"));
    }

    @Test
    public void dataModelMapsQualityAndState() throws Exception {
        RYVodDownloader downloader = initDownloader();
        RYVodDownloaderDataModel model = RYVodDownloaderDataModel.getInstance();
        TXVodDownloadMediaInfo info = TXVodDownloadManager.getInstance().startDownload(new TXVodDownloadDataSource(1, "original", 1000, "p", "u"));
        // A data source with quality 1000 is shown to JS as 7.
        assertEquals(7, model.jsMediaInfo(info).getJSONObject("dataSource").getIntValue("quality"));
        // The 7 that JS is given asks for the same original-quality record.
        assertEquals(model.jsMediaInfo(info), call(downloader, "getDownloadMediaInfo", "{'appId':1,'fileId':'original','quality':7}").getJSONObject("mediaInfo"));
        // Quality 7 passed straight to the SDK has no JS mapping, so it reads as -911.
        info = TXVodDownloadManager.getInstance().startDownload(new TXVodDownloadDataSource(1, "f", 7, "p", "u"));
        assertEquals(-911, model.jsMediaInfo(info).getJSONObject("dataSource").getIntValue("quality"));
        Field state = TXVodDownloadMediaInfo.class.getDeclaredField("downloadState");
        state.setAccessible(true);
        // State 9 is unknown to the model and comes out as -1.
        state.setInt(info, 9);
        assertEquals(-1, model.jsMediaInfo(info).getIntValue("downloadState"));
        // 1080 passes through unchanged, while 9 gives -911.
        assertEquals(1080, model.hyVodQuality(1080));
        assertEquals(-911, model.hyVodQuality(9));
    }

    @Test
    public void dataModelGivesEmptyForNull() {
        RYVodDownloaderDataModel model = RYVodDownloaderDataModel.getInstance();
        // null gives an empty object; a null or empty list gives an empty array.
        assertEquals(new JSONObject(), model.jsMediaInfo(null));
        assertEquals(new JSONArray(), model.jsMediaInfoList(null));
        assertEquals(new JSONArray(), model.jsMediaInfoList(new ArrayList<TXVodDownloadMediaInfo>()));
    }
}
